/*
 * Moves the points of a stroke section between pinned anchors by least squares, keeping each
 * interior point's place relative to its two neighbours in a frame that turns and scales with
 * them. compile must run first: it picks the points, marks the pinned ones, builds one x row and
 * one y row per interior point, and factors the normal matrix once. Each update then reads the
 * pinned points' current coordinates, solves for the free ones, and writes them into the Vertex2D
 * objects compile collected. If factorisation fails, update does nothing.
 */
package board;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

//スムージング
//線形方程式を解く
public class Rigid {
    public static boolean USE_WEIGHT = false;
    int n_laplacians;
    int n_involved;
    Vertex2D vs[];
    boolean fixed[];
    double Lx[];
    double Ly[];
    double _E[][];
    double ET[][];
    DoubleLU doubleLU;
    double L[];

    //線形方程式を組み立てる
    void compile(Stroke stroke, int index_low, int index_handle, int index_high) {
        //処理対象の頂点の範囲を定める
        //- 固定
        //- 固定
        //--- 調整
        //+++ 固定 (０の場合を除く）
        int index_low_involved = index_low - 1; // Lが作れるところまで
        // One extra point beyond each end is pulled in so the first and last adjusted points still
        // have a neighbour on both sides for their row.
        int index_high_involved = index_high + 1; // Lが作れるまで

        //始点の場合
        if(!stroke.is_loop()){
            // An open stroke has no point before index 0 or after the last, so the range is
            // clamped there and that end point serves as both the boundary and the low or high
            // point.
            if(index_low == 0){
                index_low_involved = index_low = 0;
            }
            if(index_high == stroke.number_of_points() - 1){
                index_high_involved = index_high = stroke.number_of_points() - 1;
            }
        }
        
        // For example low 3, handle 5, high 8 gives points 2 to 9, so n_involved is 8 and
        // n_laplacians is 6.
        n_involved = index_high_involved - index_low_involved + 1;
        
        //ラプラシアン
        n_laplacians = n_involved - 2; // Lの数
        
        //ポイント
        this.vs = new Vertex2D[n_involved]; // 頂点
        for (int i = index_low_involved; i <= index_high_involved; i++) {
            Vertex2D v = stroke.getPoint(i);
            this.vs[i - index_low_involved] = v;
        }
        
        //固定？
        fixed = new boolean[n_involved];
        // Up to five positions are pinned and they may coincide; in the example above points 2, 3,
        // 5, 8 and 9 are fixed and only 4, 6 and 7 are solved, so n_output is 3.
        fixed[index_low_involved - index_low_involved] = true;
        fixed[index_low - index_low_involved] = true;
        fixed[index_handle - index_low_involved] = true;
        fixed[index_high - index_low_involved] = true;
        fixed[index_high_involved - index_low_involved] = true;

        // Rows come in x,y pairs, one pair per interior point; columns interleave the x and y of
        // every involved point.
        _E = new double[2 * n_laplacians][2 * n_involved];

        
        for (int i = 0; i < n_laplacians; i++) {
            Vertex2D prev = this.vs[i];
            Vertex2D v = this.vs[i + 1];
            Vertex2D next = this.vs[i + 2];

            Vector2D vector = new Vector2D(prev, v);
            Vector2D x_vector = new Vector2D(prev, next);
            Vector2D y_vector = new Vector2D(-x_vector.y, x_vector.x);

            // dx and dy express v - prev in the frame of prev→next and its left perpendicular: for
            // prev (0,0), v (1,1), next (2,0) both are 0.5. Coincident prev and next make these
            // divisions 0/0, giving NaN.
            double dx = Vector2D.dot_product(vector, x_vector) / Vector2D.dot_product(x_vector, x_vector);
            double dy = Vector2D.dot_product(vector, y_vector) / Vector2D.dot_product(y_vector, y_vector);
            
            // The coefficients encode v = (1-dx)·prev + dx·next + dy·perp(next-prev), so each row
            // pair evaluates to about zero for the points as compiled.
            _E[2 * i + 0][2 * (i + 0) + 0] += -(1 - dx);
            _E[2 * i + 0][2 * (i + 0) + 1] += -dy;
            _E[2 * i + 0][2 * (i + 1) + 0] += 1.0;
            _E[2 * i + 0][2 * (i + 1) + 1] += 0.0;
            _E[2 * i + 0][2 * (i + 2) + 0] += -dx;
            _E[2 * i + 0][2 * (i + 2) + 1] += dy;

            _E[2 * i + 1][2 * (i + 0) + 0] += dy;
            _E[2 * i + 1][2 * (i + 0) + 1] += -(1 - dx);
            _E[2 * i + 1][2 * (i + 1) + 0] += 0.0;
            _E[2 * i + 1][2 * (i + 1) + 1] += 1.0;
            _E[2 * i + 1][2 * (i + 2) + 0] += -dy;
            _E[2 * i + 1][2 * (i + 2) + 1] += -dx;                  

        }

        //書き込み部分のポイント数
        int n_output = 0;
        for (int i = 0; i < n_involved; i++){
            if(!fixed[i]) n_output += 1;
        }

        //重みの計算
        if(USE_WEIGHT){
            double W[] = new double[n_laplacians];
            for (int i = 0; i < n_laplacians; i++) {
                Vertex2D prev = this.vs[i];
                Vertex2D next = this.vs[i + 2];
                Vector2D vector = new Vector2D(prev, next);
                W[i] = 1.0 / vector.length();
            }
            
            for (int i = 0; i < n_laplacians; i++) {
                for (int j = 0; j <n_involved * 2; j++) {
                    this._E[i * 2 ][j] *= W[i];
                    this._E[i * 2 + 1][j] *= W[i];
            }
        }
        }
  
        // E keeps only the free points' column pairs, in their original order, so solution slot k
        // maps to the k-th free point.
        double [][] E = new double[2 * n_laplacians][2 * n_output];

        //ラプラシアンを計算
        this.L = new double[2 * n_laplacians];

        for (int i = 0; i < n_laplacians; i++) {
            int column = 0; 
            for (int j = 0; j < n_involved; j++) {
                if (!fixed[j]) { //固定されているポイントは除く
                    //左側
                    E[i * 2][2 * column + 0] = this._E[i * 2][2 * j + 0];
                    E[i * 2][2 * column + 1] = this._E[i * 2][2 * j + 1];
                    E[i * 2 + 1][2 * column + 0] = this._E[i * 2 + 1][2 * j + 0];
                    E[i * 2 + 1][2 * column + 1] = this._E[i * 2 + 1][2 * j + 1];
                    column++;
                }
                //右側
                L[2 * i + 0] += this._E[i * 2][2 * j + 0] * this.vs[j].x + this._E[i * 2][2 * j + 1] * this.vs[j].y;
                L[2 * i + 1] += this._E[i * 2 + 1][2 * j + 0] * this.vs[j].x + this._E[i * 2 + 1][2 * j + 1] * this.vs[j].y;
            }
        }

        // The normal equations EᵀE are factored once here, and a failed factorisation leaves
        // doubleLU null.
        this.ET = transpose(E);
        double ETE[][] = multiply(this.ET, E);
        doubleLU = construct_doubleLU(ETE);
    }

    double[][] multiply(double A[][], double[][] B) {
        return DoubleMatrix.multiply(A, B);
    }

    double[][] transpose(double[][] A) {
        return DoubleMatrix.transpose(A);
    }

    public double[][] inverse(double[][] A) {
        // Prints the failure and returns null instead of throwing.
        double[][] _A = null;
        try {
            _A = DoubleMatrix.inverse(A);
        } catch (Exception e) {
            System.out.println("Solve failed! " + e);
        }
        return _A;
    }
    

    //処理を行う
    void update() {
        if (doubleLU == null) return; // compile could not factorise: leave the points
        // Cloned so the compile-time L stays intact for later updates.
        double _L[] = this.L.clone();

        //境界値を現フレーム値に変更
        for (int i = 0; i < n_laplacians; i++) {
            for(int j = 0; j < n_involved; j++) {
                if (fixed[j]) {
                    // Moves the pinned points' terms to the right side using their coordinates at
                    // this call, so changing a pinned point between updates changes the result.
                    _L[i * 2] -= this._E[i * 2][j * 2] * this.vs[j].x + this._E[i * 2][j * 2 + 1] * this.vs[j].y;
                    _L[i * 2 + 1] -= this._E[i * 2 + 1][j * 2] * this.vs[j].x + this._E[i * 2 + 1][j * 2 + 1] * this.vs[j].y;
                } 
            }
        }
        // Solves EᵀE·xy = Eᵀ·_L, the least-squares fit over all rows; xy interleaves x and y for
        // each free point.
        double [] xy = doubleLU.solve(multiply(ET, _L));
        int count = 0;
        for(int j = 0; j < n_involved; j++) {
            // Walks the free points in the same order used to build E's columns.
            if(!fixed[j]){
                vs[j].x = xy[count * 2 + 0];
                vs[j].y = xy[count * 2 + 1];
                count++;
            }
        }
    }

    
    public double [] multiply(double[][] A, double [] x) {
        return DoubleMatrix.multiply(A, x) ;
    }

    public DoubleLU construct_doubleLU(double[][] A){
        DoubleLU doubleLU = null;
        try {
            // Any exception from the factorisation, such as one for a singular matrix, is printed
            // and yields null.
            doubleLU = new DoubleLU(A);
        } catch (Exception e) {
            System.out.println("Solve failed! " + e);
        }
        return doubleLU;
    }

}

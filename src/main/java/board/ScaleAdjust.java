/*
 * Adjusts the free points of a stroke section so each interior point keeps its original distance
 * from the midpoint of its two neighbours, while following the current direction of that offset.
 * compile uses the same range and pinned points as Rigid, records each original offset length, and
 * factors one matrix shared by the x and y solves. update rescales the current offsets to those
 * lengths, holds the pinned points at their current coordinates, solves for the rest by least
 * squares and writes them back into the collected Vertex2D objects. compile must run before
 * update.
 */
package board;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

//スムージング
//線形方程式を解く
public class ScaleAdjust {
    int n_laplacians;
    int n_involved;
    Vertex2D vs[];
    boolean fixed[];
    double W[];
    double _E[][];
    double ET[][];
    DoubleLU doubleLU;
    double original_edge_length[];
    double original_laplacian_length[];
    int handle_index;

    void compile(Stroke stroke, int index_low, int index_handle, int index_high) {
        //処理対象の頂点の範囲を定める
        //- 固定
        //- 固定
        //--- 調整
        //+++ 固定 (０の場合を除く）
        int index_low_involved = index_low - 1; // Lが作れるところまで
        // Same range rule as Rigid: one extra point past each end, clamped at the ends of an open
        // stroke.
        int index_high_involved = index_high + 1; // Lが作れるまで

        //始点の場合
        if(!stroke.is_loop()){
            if(index_low == 0){
                index_low_involved = index_low = 0;
            }
            if(index_high == stroke.number_of_points() - 1){
                index_high_involved = index_high = stroke.number_of_points() - 1;
            }
        }
        
        n_involved = index_high_involved - index_low_involved + 1;
        
        //ラプラシアン
        n_laplacians = n_involved - 2; // Lの数
        
        //ポイント
        vs = new Vertex2D[n_involved]; // 頂点
        for (int i = index_low_involved; i <= index_high_involved; i++) {
            Vertex2D v = stroke.getPoint(i);
            vs[i - index_low_involved] = v;
        }
        
        //固定？
        fixed = new boolean[n_involved];
        // Pinned positions may coincide; every other involved point is a free unknown.
        fixed[index_low_involved - index_low_involved] = true;
        fixed[index_low - index_low_involved] = true;
        fixed[index_handle - index_low_involved] = true;
        fixed[index_high - index_low_involved] = true;
        fixed[index_high_involved - index_low_involved] = true;

        original_laplacian_length = new double[n_laplacians];

        // For prev (0,0), v (1,1), next (2,0) the midpoint is (1,0), the offset is (0,1) and the
        // stored length is 1.
        for (int i = 0; i < n_laplacians; i++) {
            Vertex2D mid_point = Vertex2D.mid_point(vs[i], vs[i + 2]);
            Vector2D laplacian = Vector2D.subtract(vs[i + 1], mid_point);
            original_laplacian_length[i] = laplacian.length();
        }

        _E = new double[n_laplacians][n_involved];
        
        // Row i is v - (prev+next)/2 over points i, i+1 and i+2; the same row serves both x and y,
        // so there is one column per point.
        for (int i = 0; i < n_laplacians; i++) {
            _E[i][i + 0] += -0.5;
            _E[i][i + 1] += 1.0;
            _E[i][i + 2] += -0.5;
        }

        //重みの計算
        W = new double[n_laplacians];
        // W is filled in both branches because update multiplies the target offsets by it to match
        // the scaled rows; with weighting off it is 1.
        if(Rigid.USE_WEIGHT){
            for (int i = 0; i < n_laplacians; i++) {
                Vertex2D prev = vs[i];
                Vertex2D next = vs[i + 2];
                Vector2D vector = new Vector2D(prev, next);
                W[i] = 1.0 / vector.length();
            }
          
            for (int i = 0; i < n_laplacians; i++) {
                for (int j = 0; j <n_involved; j++) {
                    _E[i][j] *= W[i];
                }
            }
        } else{
            for (int i = 0; i < n_laplacians; i++) {
                W[i] = 1.0;
            }
        }

        //書き込み部分のポイント数
        int n_output = 0;
        for (int i = 0; i < n_involved; i++){
            if(!fixed[i]) n_output += 1;
        }

        double [][] E = new double[n_laplacians][n_output];
        // Drops the pinned columns and keeps the free points in their original order.
        for (int i = 0; i < n_laplacians; i++) {
            int column = 0; 
            for (int j = 0; j < n_involved; j++) {
                if (!fixed[j]) { //固定されているポイントは除く
                    E[i][column] = _E[i][j];
                    column++;
                }
            }
        }
        ET = transpose(E);
        double[][] ETE = multiply(ET, E);
        // Factored once here and reused for every update and for both coordinates.
        doubleLU = construct_doubleLU(ETE);
    }
    int weight = 2;
    //処理を行う
    void update() {
        if (doubleLU == null) return; // compile could not factorise: leave the points
        Vector2D [] laplacians = new Vector2D[n_laplacians];

        //新しいラプラシアンの計算
        for (int i = 0; i < n_laplacians; i++) {
            Vertex2D mid_point = Vertex2D.mid_point(vs[i], vs[i + 2]);
            Vector2D laplacian = Vector2D.subtract(vs[i + 1], mid_point);
            // For example a current offset (0,2) with stored length 1 becomes (0,1), keeping its
            // direction and restoring its length.
            laplacians[i] = laplacian.length() == 0 ? laplacian : Vector2D.multiply(laplacian, original_laplacian_length[i] / laplacian.length()); // no direction to scale along
        }

        double [] Lx = new double[n_laplacians];
        double [] Ly = new double[n_laplacians];
        
        for (int i = 0; i < n_laplacians; i++) {
            // The right side is the weighted target offset minus the pinned points' terms at their
            // current coordinates.
            Lx[i] += laplacians[i].x * W[i];
            Ly[i] += laplacians[i].y * W[i];
            for(int j = 0; j < n_involved; j++) {
                if (fixed[j]) {
                    Lx[i] -= _E[i][j] * vs[j].x;
                    Ly[i] -= _E[i][j] * vs[j].y;
                } 
            }
        }

        //solve equation 
        double [] x = doubleLU.solve(multiply(ET, Lx));
        double [] y = doubleLU.solve(multiply(ET, Ly));
        
        int count = 0;
        // Free points take their results in column order.
        for(int j = 0; j < n_involved; j++) {
            if(!fixed[j]){
                vs[j].x = x[count];
                vs[j].y = y[count];
                count++;
            }
        }
    }

    //以下はVisual Numericsの内容を使っている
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
    
    public double [] multiply(double[][] A, double [] x) {
        return DoubleMatrix.multiply(A, x) ;
    }

    public double [] multiply(double[] x, double m) {
        // Returns a new array with each element multiplied by m, leaving x unchanged.
        double r[] = new double[x.length];
        for (int i = 0; i < x.length; i++) 
            r[i] = x[i] * m;
        return r;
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

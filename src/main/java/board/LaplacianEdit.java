/*
 * Moves a run of stroke vertices in 2D so that each interior vertex keeps its Laplacian (its
 * offset from the midpoint of its two neighbours) up to a transform fitted to each triple, while
 * the ends of the run, the vertices just outside it and a handle stay put. compile gathers the
 * vertices, builds the operator _E and the target L from the current positions, and LU-factorises
 * the normal matrix of the free columns. update runs after the caller moves fixed vertices and
 * solves the least-squares system for the free ones. vs, fixed, _E, ET, L and doubleLU are shared
 * by the two calls, so compile must run first.
 */
package board;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

//---------------------------------------------------------
//Laplacian edit in 2D
//non-iterative; solved by least squares
//---------------------------------------------------------

public class LaplacianEdit
{
  /**
   * Number of interior triples in the involved range, two fewer than n_involved; each owns two
   * rows of _E.
   */
  int n_laplacians;
  int n_involved;
  /**
   * Holds the objects returned by stroke.getPoint for the involved range, and update writes its
   * solution into them.
   */
  Vertex2D[] vs;
  boolean[] fixed;
  double[] Lx;
  double[] Ly;
  double[][] _E;
  double[][] ET ;
  DoubleLU doubleLU;
  double[] L;

  //---------------------------------------------------------
  //compile
  //---------------------------------------------------------

  void compile(Stroke stroke, int  index_low, int  index_handle, int  index_high) {

    //if the stroke is open, the involved range is clamped to the stroke ends

    int  index_low_involved = index_low -1;
    // The involved range reaches one vertex past each end of the scope, so the scope's end
    // vertices get a Laplacian row; on an open stroke a scope touching a stroke end is not
    // extended past it.
    int  index_high_involved = index_high +1;
    if (stroke.is_loop() == false) {
      if (index_low == 0) {
        index_low = 0;
        index_low_involved = 0;
      }
      if (index_high == stroke.number_of_points()-1) {
        index_high = stroke.number_of_points()-1;
        index_high_involved = index_high;
      }
    }

    // Example: low 3, handle 5, high 8 gives involved 2..9, n_involved 8 and six Laplacians; fixed
    // local indices are 0, 1, 3, 6 and 7, leaving 2, 4 and 5 free.
    n_involved = index_high_involved - index_low_involved + 1;
    n_laplacians = n_involved - 2;
    vs = new Vertex2D[n_involved];
    for(int  i = index_low_involved; i <= index_high_involved; i++) {
      Vertex2D v = stroke . getPoint(i);
      vs[i - index_low_involved] = v;
    }
    fixed = new boolean[n_involved];
    //the range ends, the scope ends and the handle are fixed. others are deformed
    fixed[index_low_involved - index_low_involved] = true;
    // When the range is clamped some of these indices coincide, and setting the same flag twice
    // does no harm.
    fixed[index_low - index_low_involved] = true;
    fixed[index_handle - index_low_involved] = true;
    fixed[index_high - index_low_involved] = true;
    fixed[index_high_involved - index_low_involved] = true;

    //transformation matrix of each laplacian triple
    double[][][] T = new double[n_laplacians][2][2];
    for(int  i = 0; i < n_laplacians; i++) {
      // compute_T returns a 2x6 array that replaces the 2x2 one, with one column per coordinate of
      // vertices i, i+1 and i+2.
      T[i] = compute_T(vs[i], vs[i + 1], vs[i + 2]);
    }

    //----------------------------------------------------------------
    //E: laplacian operator (-0.5, 1, -0.5) plus T
    //----------------------------------------------------------------

    _E = new double[n_laplacians*2][n_involved*2];
    for(int  i = 0; i < n_laplacians; i++) {
      // Row pair i touches the six coordinates of vertices i, i+1, i+2: the x row puts -0.5, 1,
      // -0.5 on the x coordinates and the y row on the y coordinates, so with T added each pair
      // yields the triple's Laplacian minus the transformed original Laplacian.
      _E[i*2 + 0][i*2 + 0] += -0.5 + T[i][0][0];
      _E[i*2 + 0][i*2 + 1] += T[i][0][1];
      _E[i*2 + 0][i*2 + 2] += 1 + T[i][0][2];
      _E[i*2 + 0][i*2 + 3] += T[i][0][3];
      _E[i*2 + 0][i*2 + 4] += -0.5 + T[i][0][4];
      _E[i*2 + 0][i*2 + 5] += T[i][0][5];

      _E[i*2 + 1][i*2 + 0] += T[i][1][0];
      _E[i*2 + 1][i*2 + 1] += -0.5 + T[i][1][1];
      _E[i*2 + 1][i*2 + 2] += T[i][1][2];
      _E[i*2 + 1][i*2 + 3] += 1 + T[i][1][3];
      _E[i*2 + 1][i*2 + 4] += T[i][1][4];
      _E[i*2 + 1][i*2 + 5] += -0.5 + T[i][1][5];
    }

    //----------------------------------------------------------------
    //E restricted to the non-fixed columns, and L = _E*V of the original vertices
    //the system solved later is E'*E*V(nonfixed) = E'*(L - E(fixed)*V(fixed))
    //----------------------------------------------------------------

    int  n_output = 0;
    for(int  i = 0; i < n_involved; i++)
      if (!fixed[i])n_output += 1;
    // Free vertices are packed left to right in vertex order, and update unpacks the solution in
    // the same order.
    double[][] E = new double[n_laplacians*2][n_output*2];
    L = new double[n_laplacians*2];
    for(int  i = 0; i < n_laplacians; i++) {
      int  col = 0;
      for(int  j = 0; j < n_involved; j++) {
        if (!fixed[j]) {
          E[i*2][col*2] = _E[i*2][j*2];
          E[i*2][col*2 + 1] = _E[i*2][j*2 + 1];
          E[i*2 + 1][col*2] = _E[i*2 + 1][j*2];
          E[i*2 + 1][col*2 + 1] = _E[i*2 + 1][j*2 + 1];
          col += 1;
        }
        // L sums over every vertex, fixed or not, so it equals _E applied to the positions at
        // compile time.
        L[i*2] += _E[i*2][j*2] * vs[j].x + _E[i*2][j*2 + 1] * vs[j].y;
        L[i*2 + 1] += _E[i*2 + 1][j*2] * vs[j].x + _E[i*2 + 1][j*2 + 1] * vs[j].y;
      }
    }

    ET = DoubleMatrix.transpose(E);
    double[][] ETE = DoubleMatrix.multiply(ET, E);

    // If factorisation throws, doubleLU stays null and update then does nothing.
    doubleLU = construct_doubleLU(ETE);
  }

  //---------------------------------------------------------
  //compute_T
  //---------------------------------------------------------

  double[][] compute_T(Vertex2D v0, Vertex2D v1, Vertex2D v2) {

    // similarity transform fitted to the three vertices
    //   x' = a x + w y + tx
    //   y' = w x - a y + ty

    Vertex2D[] vvs = new Vertex2D[] {v0, v1, v2};
    // Each vertex gives two rows so that A times (a, w, tx, ty) reproduces the model above; the
    // pseudo-inverse built below turns the six coordinates of the triple into least-squares values
    // of those four unknowns.
    double[][] A = new double[6][4];

    for(int  i = 0; i < vvs.length; i++) {
      Vertex2D u = vvs[i];
      A[i*2 + 0][0] = u.x;
      A[i*2 + 0][1] = u.y;
      A[i*2 + 0][2] = 1;
      A[i*2 + 0][3] = 0;
      A[i*2 + 1][0] = u.y;
      A[i*2 + 1][1] = -u.x;
      A[i*2 + 1][2] = 0;
      A[i*2 + 1][3] = 1;
    }

    //compute (A^t*A)^-1*A^t
    double[][] AT = transpose(A);
    double[][] ATA_AT = multiply(inverse(multiply(AT, A)), AT);
    // Rows 0 and 1 of the pseudo-inverse express a and w as linear functions of the six
    // coordinates, which is what lets T be added into the linear operator.
    double[] a = ATA_AT[0];
    double[] w = ATA_AT[1];
    double[][] T = new double[2][6];
    // LV is the original Laplacian, from the midpoint of v0 and v2 to v1; T subtracts it
    // transformed by the fitted a and w.
    Vector2D LV = new Vector2D( Vertex2D.mid_point(v0, v2) , v1);

    for(int  i = 0; i < 6; i++) 
    {
      //first row
      T[0][i] -= a[i] * LV.x + w[i] * LV.y;
      //second row
      T[1][i] -= -w[i] * LV.x + a[i] * LV.y;
    }
    return T;
  }

  //---------------------------------------------------------
  //basic linear algebra
  //---------------------------------------------------------

  double[][] multiply(double[][] A, double[][] B) {
    return DoubleMatrix.multiply(A, B);
  }

  double[][] transpose(double[][] A) {
    return DoubleMatrix.transpose(A);
  }

  public double[][] inverse(double[][] A) {
    // On failure this prints the exception and returns null instead of throwing.
    double[][] _A = null;
    try {
      _A = DoubleMatrix.inverse(A);
    } catch(Exception e) {  
      System.out.println("Solve failed! " + e);
    }
    return _A;
  }

  //---------------------------------------------------------
  //solve for the non-fixed vertices
  //---------------------------------------------------------

  void update() {
    if (doubleLU == null) return; // compile could not factorise: leave the points

    // Copied so the compile-time L survives for the next call; the fixed vertices' current
    // positions, including a moved handle, go to the right-hand side.
    double[] _L = L.clone();
    for(int  i = 0; i < n_laplacians; i++) {
      for(int  j = 0; j < n_involved; j++) {
        if (fixed[j]) {
          _L[i*2] -= _E[i*2][j*2] * vs[j].x + _E[i*2][j*2 + 1] * vs[j].y;
          _L[i*2 + 1] -= _E[i*2 + 1][j*2] * vs[j].x + _E[i*2 + 1][j*2 + 1] * vs[j].y;
        }
      }
    }
    // Solves (E^T E) xy = E^T _L with the factorisation from compile; xy holds x, y pairs for the
    // free vertices in packed order.
    double[] xy = doubleLU.solve(multiply(ET, _L));
    int  count = 0;
    for(int  j = 0; j < n_involved; j++) {
      if (!fixed[j]) {
        vs[j].x = xy[count*2];
        vs[j].y = xy[count*2 + 1];
        count += 1;
      }
    }
  }

  public double[] multiply(double[][] A, double[] x) {
    return DoubleMatrix.multiply(A, x);
  }

  public DoubleLU construct_doubleLU(double[][] A) {
    DoubleLU doubleLU = null;
    try {
      doubleLU = new DoubleLU(A);
    } catch(Exception e) {
      System.out.println("Solve failed! " + e);
    }
    return doubleLU;
  }
}

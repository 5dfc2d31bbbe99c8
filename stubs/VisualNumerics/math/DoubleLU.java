// Stand-in for Visual Numerics' JNL class VisualNumerics.math.DoubleLU, which no registry
// serves: only the members this program calls, with the work handed to commons-math3.
package VisualNumerics.math;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;

/** LU factorization of a square matrix A, used to solve A x = b. */
public class DoubleLU {
    private final DecompositionSolver solver;

    public DoubleLU(double[][] a) {
        solver = new LUDecomposition(MatrixUtils.createRealMatrix(a)).getSolver();
    }

    /** Returns x with A x = b. */
    public double[] solve(double[] b) {
        return solver.solve(MatrixUtils.createRealVector(b)).toArray();
    }
}

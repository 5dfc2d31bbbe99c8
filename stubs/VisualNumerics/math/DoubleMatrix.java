// Stand-in for Visual Numerics' JNL class VisualNumerics.math.DoubleMatrix, which no registry
// serves: only the members this program calls, with the work handed to commons-math3.
package VisualNumerics.math;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/** Static operations on matrices held as double[rows][columns]. */
public class DoubleMatrix {

    public static double[][] multiply(double[][] a, double[][] b) {
        return matrix(a).multiply(matrix(b)).getData();
    }

    public static double[] multiply(double[][] a, double[] x) {
        return matrix(a).operate(x);
    }

    public static double[][] transpose(double[][] a) {
        return matrix(a).transpose().getData();
    }

    public static double[][] inverse(double[][] a) {
        return MatrixUtils.inverse(matrix(a)).getData();
    }

    private static RealMatrix matrix(double[][] a) {
        return MatrixUtils.createRealMatrix(a);
    }
}

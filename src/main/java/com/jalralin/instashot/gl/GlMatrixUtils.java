package com.jalralin.instashot.gl;

/**
 * Steps on a 4x4 OpenGL matrix that follow android.graphics.Matrix's post* calls: each step is
 * applied after the ones already in the matrix. Angles turn clockwise on screen, which is about
 * -z in GL, where y points up.
 */
public final class GlMatrixUtils {
    private GlMatrixUtils() {
    }

    public static void scale(float[] matrix, float x, float y, float z) {
        float[] step = identity();
        android.opengl.Matrix.scaleM(step, 0, x, y, z);
        postConcat(matrix, step);
    }

    public static void translate(float[] matrix, float x, float y) {
        float[] step = identity();
        android.opengl.Matrix.translateM(step, 0, x, y, 0);
        postConcat(matrix, step);
    }

    public static void rotate(float[] matrix, float degrees) {
        float[] step = identity();
        android.opengl.Matrix.rotateM(step, 0, degrees, 0, 0, -1.0f);
        postConcat(matrix, step);
    }

    private static float[] identity() {
        float[] matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * matrix = step * matrix, so the step acts after what the matrix already does.
     */
    private static void postConcat(float[] matrix, float[] step) {
        float[] result = new float[16];
        android.opengl.Matrix.multiplyMM(result, 0, step, 0, matrix, 0);
        System.arraycopy(result, 0, matrix, 0, 16);
    }
}

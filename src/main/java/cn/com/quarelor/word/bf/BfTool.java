package cn.com.quarelor.word.bf;

/**
 * Geometry of the brush outline between two pen circles.
 */
public class BfTool {

    /**
     * The outer tangent points of the segment from the last circle (lx, ly, lr) to the current
     * circle (x, y, r). Returns eight values: the first edge from (0,1) on the last circle to
     * (2,3) on the current one, the second edge from (4,5) to (6,7).
     */
    public static float[] ot(float x, float y, float r, float lx, float ly, float lr) {
        float dx = x - lx;
        float dy = y - ly;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float nx = 0;
        float ny = 0;
        if (len > 0) {
            nx = -dy / len;
            ny = dx / len;
        }
        return new float[]{
                lx + nx * lr, ly + ny * lr, x + nx * r, y + ny * r,
                lx - nx * lr, ly - ny * lr, x - nx * r, y - ny * r};
    }
}

package cn.com.quarelor.word.bf;

/**
 * One sampled point of a handwritten stroke; type tells how the point was reached (0 a normal
 * sample, 1 the first point of a stroke, 2 the last).
 */
public class LinePointF {

    public float x;
    public float y;
    public int type;

    public LinePointF(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    public LinePointF copy() {
        return new LinePointF(x, y, type);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

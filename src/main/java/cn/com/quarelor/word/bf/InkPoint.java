package cn.com.quarelor.word.bf;

/**
 * A point of a pen stroke with the pen width reached at it.
 */
public class InkPoint {

    public float x;
    public float y;
    public float width;

    public InkPoint() {
    }

    public InkPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

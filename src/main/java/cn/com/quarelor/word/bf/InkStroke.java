package cn.com.quarelor.word.bf;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one pen stroke, in the order they were drawn.
 */
public class InkStroke {

    private final List<InkPoint> pointList = new ArrayList<InkPoint>();

    public void addPoint(InkPoint point) {
        pointList.add(point);
    }

    public List<InkPoint> getPointList() {
        return pointList;
    }
}

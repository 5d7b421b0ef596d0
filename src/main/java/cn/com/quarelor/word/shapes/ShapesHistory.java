package cn.com.quarelor.word.shapes;

import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The shapes of one page with their undo/redo history, the page's attachments, its form, the
 * opinions of earlier workflow steps, its page text and its sign text.
 */
public class ShapesHistory {

    private final List<Shape> shapes = new ArrayList<Shape>();
    private final List<Shape> redoList = new ArrayList<Shape>();
    private final List<MoveAttach> attachShapes = new ArrayList<MoveAttach>();
    private final List<ProcessShape> processes = new ArrayList<ProcessShape>();
    private TrueFormShape trueFormShape;
    private TextShape textShape;
    private TextShape signTextShape;
    private final Set<Shape> loaded = Collections.newSetFromMap(new IdentityHashMap<Shape, Boolean>());

    /** Adds a shape; attachments go to their own list. Null entries are ignored. */
    public void addShape(Shape shape) {
        if (shape == null) {
            return;
        }
        if (shape instanceof MoveAttach) {
            attachShapes.add((MoveAttach) shape);
        } else {
            shapes.add(shape);
        }
        redoList.clear();
    }

    /** Takes a shape off the page; it can be brought back with reDo. */
    public void removedShape(Shape shape) {
        if (shape != null && shapes.remove(shape)) {
            redoList.add(shape);
        }
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public List<MoveAttach> getAttachShapes() {
        return attachShapes;
    }

    public void removeAttach(MoveAttach attach) {
        attachShapes.remove(attach);
    }

    public List<MoveImage> getImageShapes() {
        List<MoveImage> images = new ArrayList<MoveImage>();
        for (Shape shape : shapes) {
            if (shape instanceof MoveImage && !shape.isErased()) {
                images.add((MoveImage) shape);
            }
        }
        return images;
    }

    public List<NativeComponent> getComponentShapes() {
        List<NativeComponent> components = new ArrayList<NativeComponent>();
        for (Shape shape : shapes) {
            if (shape instanceof NativeComponent) {
                components.add((NativeComponent) shape);
            }
        }
        return components;
    }

    public List<ProcessShape> getProcesses() {
        return processes;
    }

    public void addProcess(ProcessShape process) {
        if (process != null) {
            processes.add(process);
        }
    }

    public TrueFormShape getTrueFormShape() {
        return trueFormShape;
    }

    public void setTrueFormShape(TrueFormShape trueFormShape) {
        this.trueFormShape = trueFormShape;
    }

    public TextShape getTextShape() {
        return textShape;
    }

    public void setTextShape(TextShape textShape) {
        this.textShape = textShape;
    }

    public TextShape getSignTextShape() {
        return signTextShape;
    }

    public void setSignTextShape(TextShape signTextShape) {
        this.signTextShape = signTextShape;
    }

    /** The shapes there now came with the document: undo and clear leave them alone. */
    public void markLoaded() {
        loaded.addAll(shapes);
    }

    /** Strokes and texts the user added: not loaded ones, stamps, form fields or the form. */
    private boolean isUndoable(Shape shape) {
        return !loaded.contains(shape) && !(shape instanceof StampShape) && !(shape instanceof NativeComponent) && !(shape instanceof TrueFormShape);
    }

    private int lastUndoable() {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (isUndoable(shapes.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public boolean canUndo() {
        return lastUndoable() >= 0;
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    /** Takes back the last shape; false when there is none. */
    public boolean unDo() {
        int i = lastUndoable();
        if (i < 0) {
            return false;
        }
        Shape shape = shapes.remove(i);
        if (shape instanceof RemovedShape) {
            ((RemovedShape) shape).restore();
        }
        redoList.add(shape);
        return true;
    }

    public boolean reDo() {
        if (redoList.isEmpty()) {
            return false;
        }
        Shape shape = redoList.remove(redoList.size() - 1);
        if (shape instanceof RemovedShape) {
            ((RemovedShape) shape).apply();
        }
        shapes.add(shape);
        return true;
    }

    /** Whether undo must be shown disabled. */
    public boolean disenableUndo() {
        return !canUndo();
    }

    /** Whether redo must be shown disabled. */
    public boolean disenableRedo() {
        return !canRedo();
    }

    /** Clears the page's own strokes, texts and pictures and their history. */
    public void clearHistory() {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (isUndoable(shapes.get(i))) {
                Shape shape = shapes.remove(i);
                if (shape instanceof RemovedShape) {
                    ((RemovedShape) shape).restore();
                }
            }
        }
        redoList.clear();
    }

    /** Drops the strokes written into a form cell, once they have been moved into the cell. */
    public void clearFormHistory() {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape shape = shapes.get(i);
            if (shape instanceof SuperLine && ((SuperLine) shape).isFormFlag()) {
                shapes.remove(i);
            }
        }
        for (int i = redoList.size() - 1; i >= 0; i--) {
            Shape shape = redoList.get(i);
            if (shape instanceof SuperLine && ((SuperLine) shape).isFormFlag()) {
                redoList.remove(i);
            }
        }
    }

    /** Rescales every shape, the form included, after a change of page scale. */
    public void resetScale(float orignScale, float targetScale) {
        for (Shape shape : shapes) {
            shape.transformScreen(orignScale, targetScale);
        }
        for (Shape shape : redoList) {
            shape.transformScreen(orignScale, targetScale);
        }
        for (ProcessShape process : processes) {
            for (Shape shape : process.getDatas()) {
                shape.transformScreen(orignScale, targetScale);
            }
        }
        if (textShape != null) {
            textShape.transformScreen(orignScale, targetScale);
        }
        if (signTextShape != null) {
            signTextShape.transformScreen(orignScale, targetScale);
        }
        if (trueFormShape != null) {
            trueFormShape.transformScreen(orignScale, targetScale);
        }
    }

    public List<StampShape> getStamps() {
        List<StampShape> stamps = new ArrayList<StampShape>();
        for (Shape shape : shapes) {
            if (shape instanceof StampShape) {
                stamps.add((StampShape) shape);
            }
        }
        return stamps;
    }
}

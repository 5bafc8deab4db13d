/*
 * Stand-in for com.opendesign.android.TeighaDWGJni, the Java face of a CAD engine and renderer (a
 * native library of another maker that cannot be had), used by DwgViewer, CADViewerDwgActivity and
 * CADViewerDwgView. It draws nothing. It keeps in plain static fields what the callers give it: the
 * open drawing, one layout list and one layer list of its own, the measuring points, the marks (pen
 * strokes, text and cloud marks) and the last arguments of each call, so that a run or a test can
 * read them. Coordinates are whatever the caller passes.
 */
package com.opendesign.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TeighaDWGJni {

    /** A kept mark: kind "pen", "text" or "cloud", its text (null for pen strokes) and its points. */
    public static class Mark {
        public final String kind;
        public final String text;
        public final List<float[]> points = new ArrayList<>();

        Mark(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    /** A tap farther than this from every point of every mark deletes nothing. */
    public static final float MARK_HIT_TOLERANCE = 50f;

    /** Name of the last call that takes or changes something, and the last arguments of each such call by name. */
    public static String lastCall;
    public static final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    public static String fontPath;
    public static String openPath;
    public static String layouts = "Model|Layout1";
    public static int currentLayout;
    public static int renderMode;
    public static boolean canRotate = true;
    /** Layer name to state (1 on, 0 off). */
    public static final Map<String, Integer> layers = new LinkedHashMap<>();
    public static final List<float[]> crossPoints = new ArrayList<>();
    public static String markUser;
    public static int markColor;
    /** The marks of the open drawing. */
    public static List<Mark> marks = new ArrayList<>();
    /** The marks each drawing had when saveDwg last ran, by path; getAllMarkText reads these. */
    public static final Map<String, List<Mark>> savedMarks = new HashMap<>();

    private static int layerIndex;
    private static Mark penStroke;
    private static float[] textAnchor;

    private static void rec(String name, Object... args) {
        lastCall = name;
        calls.put(name, args);
    }

    public static void init(String path) { rec("init", path); fontPath = path; }

    public static void finit() { rec("finit"); }

    public static boolean open(String path) {
        rec("open", path);
        if (path == null || !new File(path).isFile() || !new File(path).canRead())
            return false;
        openPath = path;
        currentLayout = 0;
        layerIndex = 0;
        layers.clear();
        layers.put("0", 1);
        layers.put("Walls", 1);
        layers.put("Dimensions", 0);
        crossPoints.clear();
        List<Mark> saved = savedMarks.get(path);
        marks = saved == null ? new ArrayList<Mark>() : new ArrayList<>(saved);
        return true;
    }

    public static void close() { rec("close"); openPath = null; }

    public static void createBlock(String path, double[] xextent, double[] yextent) { rec("createBlock", path, xextent, yextent); }

    // View calls: nothing is drawn, the values are kept.
    public static void viewExtent() { rec("viewExtent"); }

    public static void viewRegen() { rec("viewRegen"); }

    public static void viewScale(float scale) { rec("viewScale", scale); }

    public static void viewTranslate(float dx, float dy) { rec("viewTranslate", dx, dy); }

    public static void viewOrbit(float x, float y) { rec("viewOrbit", x, y); }

    public static void viewRotate(float angle) { rec("viewRotate", angle); }

    public static boolean viewCanRotate() { return canRotate; }

    public static void viewSetRenderMode(int mode) { rec("viewSetRenderMode", mode); renderMode = mode; }

    public static int viewGetRenderMode() { return renderMode; }

    /** Layout names separated by '|'. */
    public static String viewGetLayouts() { return layouts; }

    public static int viewGetCurrLayout() { return currentLayout; }

    public static void viewSetLayout(int index) { rec("viewSetLayout", index); currentLayout = index; }

    /** One "name#state" per call, then "" (and the next call starts over). */
    public static String viewGetLayer() {
        if (layerIndex >= layers.size()) {
            layerIndex = 0;
            return "";
        }
        String name = new ArrayList<>(layers.keySet()).get(layerIndex++);
        return name + "#" + layers.get(name);
    }

    public static void viewSetLayer(String name, int state) { rec("viewSetLayer", name, state); layers.replace(name, state); }

    // Measuring: the points given, then length or area from them.
    public static void crossFirst(float x, float y) {
        rec("crossFirst", x, y);
        crossPoints.clear();
        crossPoints.add(new float[]{x, y});
    }

    public static void crossNext(float x, float y) { rec("crossNext", x, y); crossPoints.add(new float[]{x, y}); }

    public static void crossClosed(float x, float y) { rec("crossClosed", x, y); crossPoints.add(new float[]{x, y}); }

    public static void crossEnd() { rec("crossEnd"); }

    /** Distance from the first point to (x, y). */
    public static double calcLength(float x, float y) {
        if (crossPoints.isEmpty())
            return 0;
        float[] p = crossPoints.get(0);
        return Math.hypot(x - p[0], y - p[1]);
    }

    /** Area of the polygon of the kept points (shoelace); the arguments are not used. */
    public static double calcArea(float x, float y) {
        double sum = 0;
        for (int i = 0; i < crossPoints.size(); i++) {
            float[] a = crossPoints.get(i);
            float[] b = crossPoints.get((i + 1) % crossPoints.size());
            sum += (double) a[0] * b[1] - (double) b[0] * a[1];
        }
        return Math.abs(sum) / 2;
    }

    // Marks.
    public static void markSetInfo(String user, int color) { rec("markSetInfo", user, color); markUser = user; markColor = color; }

    public static void markCross(float x, float y) { rec("markCross", x, y); }

    public static void markCrossClear() { rec("markCrossClear"); }

    public static void penDown(float x, float y) {
        rec("penDown", x, y);
        penStroke = new Mark("pen", null);
        penStroke.points.add(new float[]{x, y});
    }

    public static void penMove(float x, float y) {
        rec("penMove", x, y);
        if (penStroke != null)
            penStroke.points.add(new float[]{x, y});
    }

    public static void penUp(float x, float y) {
        rec("penUp", x, y);
        if (penStroke == null)
            return;
        penStroke.points.add(new float[]{x, y});
        marks.add(penStroke);
        penStroke = null;
    }

    public static void markTextFirst(float x, float y) { rec("markTextFirst", x, y); textAnchor = new float[]{x, y}; }

    public static void markTextSecond(String text, float x, float y, float height) {
        rec("markTextSecond", text, x, y, height);
        Mark m = new Mark("text", text);
        if (textAnchor != null)
            m.points.add(textAnchor);
        m.points.add(new float[]{x, y});
        marks.add(m);
        textAnchor = null;
    }

    /**
     * Keeps a cloud mark with the corners (x1, y1), (x2, y2), the point (x3, y3) and the text at
     * (x4, y4); n1..n3 are the three numbers the caller passes. Returns the mark's details in the
     * form markCloudTextByInfo reads: "x,y,z|x,y,z|size|colour|x,y,z|x,y,z".
     */
    public static String markCloudText(String text, float x1, float y1, float x2, float y2, float x3, float y3,
                                       float x4, float y4, int n1, int n2, int n3, float height) {
        rec("markCloudText", text, x1, y1, x2, y2, x3, y3, x4, y4, n1, n2, n3, height);
        String info = String.format(Locale.US, "%.3f,%.3f,0.000|%.3f,%.3f,0.000|%d|%d|%.3f,%.3f,0.000|%.3f,%.3f,0.000",
                x1, y1, x2, y2, n3, markColor, x4, y4, x3, y3);
        addCloud(text, info);
        return info;
    }

    /** Keeps a cloud mark given by its details (see markCloudText). */
    public static void markCloudTextByInfo(String text, String info, int size, int height) {
        rec("markCloudTextByInfo", text, info, size, height);
        addCloud(text, info);
    }

    /** The mark's points are the "x,y[,z]" parts of info. */
    private static void addCloud(String text, String info) {
        Mark m = new Mark("cloud", text);
        for (String part : info.split("\\|")) {
            String[] xy = part.split(",");
            if (xy.length >= 2)
                m.points.add(new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])});
        }
        marks.add(m);
    }

    /** Removes the mark with a point nearest to (x, y) within MARK_HIT_TOLERANCE; its index, or -1. */
    public static int markDel(float x, float y) {
        rec("markDel", x, y);
        int best = -1;
        double bestDist = MARK_HIT_TOLERANCE;
        for (int i = 0; i < marks.size(); i++) {
            for (float[] p : marks.get(i).points) {
                double d = Math.hypot(x - p[0], y - p[1]);
                if (d <= bestDist) {
                    bestDist = d;
                    best = i;
                }
            }
        }
        if (best >= 0)
            marks.remove(best);
        return best;
    }

    /** Keeps the open drawing's marks as its saved marks; false when no drawing is open. */
    public static boolean saveDwg() {
        rec("saveDwg");
        if (openPath == null)
            return false;
        savedMarks.put(openPath, new ArrayList<>(marks));
        return true;
    }

    /** The texts of the marks saved for that file, joined by split ("" when none). */
    public static String getAllMarkText(String path, String split) {
        rec("getAllMarkText", path, split);
        List<String> texts = new ArrayList<>();
        List<Mark> saved = savedMarks.get(path);
        if (saved != null)
            for (Mark m : saved)
                if (m.text != null)
                    texts.add(m.text);
        return String.join(split, texts);
    }
}

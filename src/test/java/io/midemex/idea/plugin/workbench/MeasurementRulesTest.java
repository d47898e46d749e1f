/*
 * Checks the measuring rules behind the workbench jobs against exact numbers. These are the
 * springs Spring.calcDistance draws between two bounds, the gap or inner margin that
 * MeasurementTools.getDistanceBounds returns, WorkbenchInfo's dp and sp rounding and labels under
 * both unit settings, and the clamping of the canvas zoom. Tests that need a WorkbenchInfo open
 * the login-screen design through the Workbench helpers, and the design is closed once after all
 * tests.
 */
package io.midemex.idea.plugin.workbench;

import io.midemex.idea.plugin.TestHost;
import io.midemex.idea.plugin.common.ui.model.ProjectType;
import io.midemex.idea.plugin.components.graphics.tools.MeasurementTools;
import io.midemex.idea.plugin.model.Spring;
import io.midemex.idea.plugin.model.api.Bounds;
import io.midemex.idea.plugin.model.api.TextStyleRange;
import io.midemex.idea.plugin.service.GsonService;
import io.midemex.idea.plugin.service.Settings;
import io.midemex.idea.plugin.workbench.ui.CanvasPane;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static io.midemex.idea.plugin.workbench.Workbench.*;
import static org.junit.jupiter.api.Assertions.*;

/** The rules the workbench jobs measure with: distances, rounding, units and the zoom's limits, on an open design. */
class MeasurementRulesTest {

    @AfterAll
    static void back() {
        close();
    }

    /**
     * Builds bounds from edge coordinates, so the width is right minus left and the height is
     * bottom minus top.
     */
    private static Bounds bounds(float left, float top, float right, float bottom) {
        Bounds b = new Bounds();
        b.setLeft(left);
        b.setTop(top);
        b.setRight(right);
        b.setBottom(bottom);
        return b;
    }

    /**
     * Renders each spring as TYPE=label so that a whole result, order included, is compared as one
     * list.
     */
    private static List<String> springs(Bounds b1, Bounds b2, WorkbenchInfo info) {
        return Spring.calcDistance(b1, b2, info).stream().map(s -> s.getType() + "=" + s.getLabel()).collect(Collectors.toList());
    }

    @Test
    void springsMeasureGapsOutsideAndInsideAndSkipTouchingSides() throws Exception {
        WorkbenchInfo info = open(ProjectType.android, "android-app", "login-screen");
        // Worked numbers: 60 − 50 = 10 and 70 − 50 = 20 outside the box; 15 − 10, 20 − 10, 50 − 35
        // and 50 − 30 inside it; and 10 − (−20) = 30 where the sides are shared.
        Bounds box = bounds(10, 10, 50, 50);
        // Right of and below the box: the gaps to its near sides.
        assertEquals(List.of("LEFT=10dp", "TOP=20dp"), springs(box, bounds(60, 70, 80, 90), info));
        // Inside it: the distance to every side.
        assertEquals(List.of("LEFT=5dp", "TOP=10dp", "RIGHT=15dp", "BOTTOM=20dp"), springs(box, bounds(15, 20, 35, 30), info));
        // Sharing the left and right sides: only the vertical gap.
        assertEquals(List.of("BOTTOM=30dp"), springs(box, bounds(10, -40, 50, -20), info));
    }

    @Test
    void distanceBoundsAreTheGapOrTheInsideMarginOrNothing() {
        // Outside, the gap runs from the first box's right and bottom (10, 10) to the second box's
        // left and top (30, 50).
        Bounds outside = MeasurementTools.getDistanceBounds(bounds(0, 0, 10, 10), bounds(30, 50, 40, 60), false);
        assertEquals(List.of(10f, 10f, 30f, 50f), List.of(outside.getLeft(), outside.getTop(), outside.getRight(), outside.getBottom()));
        // Inside, the margin runs from the inner box's right and bottom (60, 70) to the outer
        // box's right and bottom (100, 100).
        Bounds inside = MeasurementTools.getDistanceBounds(bounds(0, 0, 100, 100), bounds(20, 30, 60, 70), true);
        assertEquals(List.of(60f, 70f, 100f, 100f), List.of(inside.getLeft(), inside.getTop(), inside.getRight(), inside.getBottom()));
        // Asking for an inside margin of boxes that don't nest gives null.
        assertNull(MeasurementTools.getDistanceBounds(bounds(0, 0, 10, 10), bounds(30, 50, 40, 60), true));
    }

    @Test
    void unitsRoundUnlessPreciseAndSpSizesComeFromTheStyle() throws Exception {
        WorkbenchInfo info = open(ProjectType.android, "android-app", "login-screen");
        Settings.State state = Settings.getInstance().getState();
        boolean precise = state.isDisplayPreciseUnits();
        // The unit setting is shared state, so it is restored in finally even when an assertion
        // fails.
        try {
            state.setDisplayPreciseUnits(false);
            // In rounded mode 12.345 becomes 12, and a label of 12.5 rounds up to 13dp.
            assertEquals(12f, info.getRoundDpSize(12.345f));
            assertEquals("13dp", info.getDpSizeLabel(12.5f));
            state.setDisplayPreciseUnits(true);
            // Precise mode keeps two decimals, so 12.345 becomes 12.35, and converting 12.5 to dp
            // and back returns the same 12.5.
            assertEquals(12.35f, info.getRoundDpSize(12.345f));
            assertEquals(12.5f, info.dpToBundleSize(info.getDpSize(12.5f)));
        } finally {
            state.setDisplayPreciseUnits(precise);
        }
        // A size in dp is taken as it is; one in points of a Sketch design is its pixels in dp.
        TextStyleRange inner = GsonService.getInstance().fromJson("{\"textStyle\":{\"size\":{\"value\":30,\"innerValue\":15}}}", TextStyleRange.class);
        TextStyleRange points = GsonService.getInstance().fromJson("{\"textStyle\":{\"size\":{\"value\":18}}}", TextStyleRange.class);
        // An innerValue of 15 wins over the value 30. Without an innerValue, the value 18 is used
        // as it is.
        assertEquals(15f, info.calculateSpSize(inner, null));
        assertEquals(18f, info.calculateSpSize(points, null));
        assertEquals("18sp", info.getSpLabel(points, null));
        // A size of zero gives an empty label.
        assertEquals("", info.getSpLabel(0));
    }

    @Test
    void zoomStaysBetweenItsLimits() throws Exception {
        WorkbenchInfo info = open(ProjectType.android, "android-app", "login-screen");
        CanvasPane pane = find(wb(), CanvasPane.class);
        // A factor of 50 and a factor of 0.001 lie beyond either end, so the scale stops at
        // SCALE_MAX and SCALE_MIN exactly.
        TestHost.onEdt(() -> pane.zoom(50, false));
        assertEquals(WorkbenchInfo.SCALE_MAX, info.scale.get(), 1e-6);
        TestHost.onEdt(() -> pane.zoom(0.001, false));
        assertEquals(WorkbenchInfo.SCALE_MIN, info.scale.get(), 1e-6);
        TestHost.onEdt(() -> pane.zoom(1, false));
    }
}

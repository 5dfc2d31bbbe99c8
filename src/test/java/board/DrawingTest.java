/*
 * Tests the drawing tools on the one shared DrawPanel by feeding it mouse events on the event
 * thread through Program. Each test starts with Program.reset, which closes the dialogs, clears
 * the drawing back to the default tree and selects a tool. The checks then read the record's
 * lists, the vessels' computed radii or pixel colours in a captured image. The property, stenosis
 * and text dialogs are static frames reused across tests, so a test presses their buttons by label
 * and closes them when a later click needs the drawing.
 */
package board;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.WindowEvent;

import org.junit.Test;

public class DrawingTest {

    @Test
    public void aStrokeBecomesAnArteryJoinedToTheTreeAndItsPropertiesApply() {
        DrawPanel panel = Program.reset("血管");
        // The stroke starts at rca2's point 20. The new artery is appended after the 16 default
        // ones, so it sits at index 16 with id 17 and is joined to rca2 as its parent.
        Program.drag(Program.at("rca2", 20), new double[] {60, 250}, new double[] {40, 270}, new double[] {20, 300});
        Artery artery = (Artery) panel.record.getArteries().get(16);
        assertEquals(17, artery.id);
        assertEquals("no_name", artery.name);
        assertSame(Program.artery("rca2"), artery.parent);
        assertTrue(VesselProperty.objFrm.isVisible());
        assertTrue(Program.reachable(VesselProperty.objFrm, "absent"));
        // The dialog opens for the new artery, and its buttons act on that artery at once: one
        // sets the name, another the width.
        Program.press(VesselProperty.objFrm, "rca4av");
        Program.press(VesselProperty.objFrm, "large");
        assertEquals("rca4av", artery.name);
        // The panel is painted before the radius is read, so the radius checked is the one the
        // paint leaves.
        Program.run(() -> panel.paintImmediately(panel.getBounds()));
        assertEquals(15.0, artery.firstPoint().radius, 0);
        // property from the right-click menu: the width runs along the chain, absent draws it grey
        double[] rca2 = Program.at("rca2", 10);
        Program.click(rca2, 1, true); // a click on the drawing first closes the dialog
        Program.click(rca2, 1, true);
        Program.press(MyPopupMenu.artery_menu, "property");
        Program.press(VesselProperty.objFrm, "small");
        for (String name : new String[] {"rca1", "rca2", "rca3", "rca4pd"})
            assertEquals(Vessel.SMALL, Program.artery(name).width);
        Program.press(VesselProperty.objFrm, "absent");
        assertTrue(Program.artery("rca2").absent);
        // The absent vessel is checked by counting grey pixels within 6 px of rca2's point 10 in
        // the captured image.
        assertTrue(Program.pixels(Program.capture(), Program.at("rca2", 10), 6, Color.gray) > 0);
    }

    @Test
    public void anArteryNamedAsAGraftBecomesABypassWhenThePropertyDialogCloses() {
        DrawPanel panel = Program.reset("血管");
        Program.drag(new double[] {250, 60}, new double[] {300, 200}, new double[] {350, 260});
        Program.press(VesselProperty.objFrm, "LITA");
        // Closing by a WINDOW_CLOSING event goes through the frame's window listeners as the close
        // box would. After it, the artery count is back to the 16 defaults and the stroke sits in
        // the bypass list under its graft name.
        Program.run(() -> VesselProperty.objFrm.dispatchEvent(new WindowEvent(VesselProperty.objFrm, WindowEvent.WINDOW_CLOSING)));
        assertEquals(16, panel.record.getArteries().size());
        assertEquals(1, panel.record.getBypasses().size());
        assertEquals("LITA", ((Bypass) panel.record.getBypasses().get(0)).name);
    }

    @Test
    public void aBypassEndsOnAVesselAndReopensWhatA100PercentStenosisClosed() {
        DrawPanel panel = Program.reset("狭窄");
        // Marks a stenosis on rca2 from point 6 to 12; set to 100%, it gives rca3 downstream a
        // radius of 0 once painted.
        Program.drag(Program.at("rca2", 6), Program.at("rca2", 12));
        Program.press(AnnotatePanel.objFrm, "100%");
        Program.run(() -> panel.paintImmediately(panel.getBounds()));
        assertEquals(0.0, Program.artery("rca3").getPoint(20).radius, 0);
        Program.run(() -> panel.buttonPressed("バイパス"));
        double[] target = Program.at("rca3", 10);
        // The stroke ends 6 px right of and 3 px below rca3's point 10. The test then checks that
        // its last point lies exactly on rca3's nearest stroke vertex, within 1e-9.
        Program.drag(Program.at("rca1", 3), new double[] {200, 250}, new double[] {target[0] + 6, target[1] + 3});
        Bypass bypass = (Bypass) panel.record.getBypasses().get(0);
        assertTrue(bypass.live);
        assertEquals(Vertex2D.distance(bypass.lastPoint(), Program.artery("rca3").find_closest_VertexOnStroke(bypass.lastPoint()).v), 0, 1e-9);
        Program.run(() -> panel.paintImmediately(panel.getBounds()));
        assertTrue(Program.artery("rca3").getPoint(20).radius > 0);
        assertTrue(Program.artery("rca4pd").getPoint(5).radius > 0);
        // rca2's last point lies between the stenosis and where the bypass lands, so it stays
        // closed.
        assertEquals(0.0, Program.artery("rca2").lastPoint().radius, 0);
        // Magenta pixels near the bend at (200, 250) show the bypass itself is drawn.
        assertTrue(Program.pixels(Program.capture(), new double[] {200, 250}, 8, Color.magenta) > 0);
        // past the bypass, the nearer of two 100% stenoses (drawn first) closes the vessel
        Program.run(() -> panel.buttonPressed("狭窄"));
        Program.drag(Program.at("rca3", 13), Program.at("rca3", 16));
        Program.press(AnnotatePanel.objFrm, "100%");
        Program.drag(Program.at("rca3", 20), Program.at("rca3", 23));
        Program.press(AnnotatePanel.objFrm, "100%");
        Program.run(() -> panel.paintImmediately(panel.getBounds()));
        // Point 11 lies after the bypass landing at 10 and before the stenoses at 13–16 and 20–23,
        // so it stays open. Point 18 lies between the two stenoses and is closed.
        assertTrue(Program.artery("rca3").getPoint(11).radius > 0);
        assertEquals(0.0, Program.artery("rca3").getPoint(18).radius, 0);
    }

    @Test
    public void collateralAndArrowStrokes() {
        DrawPanel panel = Program.reset("側副血行路");
        Program.drag(new double[] {300, 300}, new double[] {320, 350}, new double[] {340, 420});
        Corateral corateral = (Corateral) panel.record.getCoraterals().get(0);
        // A three-point drag leaves more than 10 points, so the collateral stroke holds more
        // points than the mouse positions it was given.
        assertTrue(corateral.points.size() > 10);
        assertTrue(Program.pixels(Program.capture(), new double[] {320, 350}, 4, Color.blue) > 0);
        Program.run(() -> panel.buttonPressed("arrow"));
        Program.drag(new double[] {200, 300}, new double[] {220, 320}, new double[] {250, 310});
        AnnotateArrow arrow = (AnnotateArrow) panel.record.getAnnotateArrows().get(0);
        // The arrow keeps just two points: the press at (200, 300) and the release at (250, 310).
        // The drag through (220, 320) is dropped.
        assertEquals(2, arrow.points.size());
        assertEquals(200, arrow.firstPoint().x, 0);
        assertEquals(310, arrow.lastPoint().y, 0);
    }

    @Test
    public void aClickWithTheTextToolAddsTheTypedText() {
        DrawPanel panel = Program.reset("text");
        // A left click at (300, 480) with the text tool opens the text dialog. Pressing OK stores
        // the typed text at the clicked coordinates.
        Program.click(new double[] {300, 480}, 1, false);
        assertTrue(AnnotateTextPanel.objFrm.isVisible());
        Program.run(() -> AnnotateTextPanel.textField.setText("CTO"));
        Program.press(AnnotateTextPanel.objFrm, "OK");
        Text text = (Text) panel.record.getTexts().get(0);
        assertEquals("CTO", text.s);
        assertEquals(300, text.x);
        assertEquals(480, text.y);
    }
}

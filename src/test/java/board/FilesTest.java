/*
 * Tests the stenosis table, save and load, undo and clear, PNG capture and XML export. File
 * buttons go through Program.choose, which presses the button later on the event thread and fills
 * in the JFileChooser once it shows. Error boxes are read and closed with Program.message. Each
 * test runs on the shared panel after Program.reset, and every file it writes comes from temp.
 */
package board;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class FilesTest {

    /**
     * Creates an empty file in the default temporary folder, deleted when the JVM exits, for a
     * save, capture or export to overwrite.
     */
    static File temp(String suffix) throws Exception {
        File file = File.createTempFile("schema", suffix);
        file.deleteOnExit();
        return file;
    }

    @Test
    public void tableListsEachStenosedVesselAndItsPrePciCellSetsTheRatio() {
        DrawPanel panel = Program.reset("狭窄");
        Program.drag(Program.at("lad8", 3), Program.at("lad8", 9));
        Program.drag(Program.at("rca1", 3), Program.at("rca1", 9));
        // This first press opens the table. The 100% press then goes to the stenosis drawn last,
        // on rca1, whose dialog is still open.
        Program.run(() -> panel.buttonPressed("table"));
        // a ratio changed while the table is open shows when it opens again
        Program.press(AnnotatePanel.objFrm, "100%");
        Program.run(() -> panel.buttonPressed("table"));
        assertTrue(Table.objFrm.isVisible());
        assertEquals(2, Table.objModel.getRowCount());
        // Rows follow drawing order here: the lad8 stenosis drawn first is "#8" in row 0, and rca1
        // is "#1" in row 1. Column 1 shows the ratio with a percent sign, and column 6 shows "○"
        // on the 100% row.
        assertEquals("#8", Table.objModel.getValueAt(0, 0));
        assertEquals("#1", Table.objModel.getValueAt(1, 0));
        assertEquals("100%", Table.objModel.getValueAt(1, 1));
        assertEquals("○", Table.objModel.getValueAt(1, 6));
        Stenosis rca1 = (Stenosis) Program.artery("rca1").stenoses.get(0);
        assertEquals(100.0, rca1.ratio, 0);
        // Editing a ratio cell writes the parsed number back into that row's Stenosis, so "0%"
        // sets rca1's ratio to 0.
        Program.run(() -> Table.objModel.setValueAt("0%", 1, 1));
        assertEquals(0.0, rca1.ratio, 0);
        Program.run(() -> Table.objModel.setValueAt("75%", 0, 1));
        assertEquals(75.0, ((Stenosis) Program.artery("lad8").stenoses.get(0)).ratio, 0);
        // a cell that is not a whole number leaves its row's ratio as it was
        Program.run(() -> Table.objModel.setValueAt("75.5%", 0, 1));
        assertEquals(75.0, ((Stenosis) Program.artery("lad8").stenoses.get(0)).ratio, 0);
    }

    @Test
    public void aPrePciCellReachesItsOwnRowsStenosisWithABypassAndALaterArtery() {
        // The bypass stroke runs from (250, 40) and ends on lad8's point 10. The artery drawn next
        // at the bottom left becomes index 16, and closing its property dialog lets the stenosis
        // strokes reach the drawing.
        DrawPanel panel = Program.reset("バイパス");
        Program.drag(new double[] {250, 40}, new double[] {300, 150}, Program.at("lad8", 10));
        Program.run(() -> panel.buttonPressed("血管"));
        Program.drag(new double[] {50, 450}, new double[] {60, 500});
        Program.run(Program::closeDialogs);
        Program.run(() -> panel.buttonPressed("狭窄"));
        Bypass bypass = (Bypass) panel.record.getBypasses().get(0);
        Artery artery = (Artery) panel.record.getArteries().get(16);
        // Each vessel gets a stenosis between its points 2 and 6, drawn in the order bypass, lad7,
        // new artery.
        for (Vessel vessel : new Vessel[] {bypass, Program.artery("lad7"), artery}) {
            Vertex2D from = vessel.getPoint(2), to = vessel.getPoint(6);
            Program.drag(new double[] {from.x, from.y}, new double[] {to.x, to.y});
        }
        Program.run(() -> panel.buttonPressed("table"));
        assertEquals(3, Table.objModel.getRowCount());
        // Here the rows do not follow drawing order: the new artery's "#17" comes first, the
        // bypass "#0" second and lad7 "#7" last. The cells are then set out of row order, and each
        // ratio must reach the stenosis of its own row.
        assertEquals("#17", Table.objModel.getValueAt(0, 0));
        assertEquals("#0", Table.objModel.getValueAt(1, 0));
        assertEquals("#7", Table.objModel.getValueAt(2, 0));
        Program.run(() -> Table.objModel.setValueAt("90%", 2, 1));
        Program.run(() -> Table.objModel.setValueAt("75%", 0, 1));
        Program.run(() -> Table.objModel.setValueAt("99%", 1, 1));
        assertEquals(90.0, ((Stenosis) Program.artery("lad7").stenoses.get(0)).ratio, 0);
        assertEquals(75.0, ((Stenosis) artery.stenoses.get(0)).ratio, 0);
        assertEquals(99.0, ((Stenosis) bypass.stenoses.get(0)).ratio, 0);
    }

    @Test
    public void saveThenLoadBringsBackTheDrawingAndABadFileLeavesTheProgramWorking() throws Exception {
        DrawPanel panel = Program.reset("狭窄");
        // The drawing saved holds a stenosis on rca2 from point 6 to 18 and a stent on lad6 from
        // point 3 to 9. Clear removes them and load must restore both.
        Program.drag(Program.at("rca2", 6), Program.at("rca2", 18));
        Program.run(() -> panel.buttonPressed("ステント"));
        Program.drag(Program.at("lad6", 3), Program.at("lad6", 9));
        File file = temp(".dat");
        Program.choose("save", file);
        Program.run(() -> panel.buttonPressed("clear"));
        assertEquals(0, Program.artery("rca2").stenoses.size());
        Program.choose("load", file);
        assertEquals(16, panel.record.getArteries().size());
        assertEquals(1, Program.artery("rca2").stenoses.size());
        assertEquals(1, Program.artery("lad6").stents.size());
        // as right after a start, before any stenosis was drawn: the loaded stenosis' end can be pulled
        Stenosis.start_v = null;
        Program.run(() -> panel.buttonPressed("狭窄"));
        int end = ((Stenosis) Program.artery("rca2").stenoses.get(0)).end_index;
        // Grabbing the stenosis at its end index and dragging four points on moves that end past
        // end + 2.
        Program.drag(Program.at("rca2", end), Program.at("rca2", end + 2), Program.at("rca2", end + 4));
        assertTrue(((Stenosis) Program.artery("rca2").stenoses.get(0)).end_index > end + 2);
        File bad = temp(".dat");
        // A file of plain text is not a serialized drawing. Loading it shows a message naming the
        // file, and the drawing already loaded stays as it was, with one stenosis on rca2.
        Files.write(bad.toPath(), "not a drawing".getBytes());
        Program.choose("load", bad);
        assertTrue(Program.message().contains(bad.getName()));
        assertEquals(1, Program.artery("rca2").stenoses.size());
        // a save that cannot be written says so
        File missing = new File(bad.getParentFile(), "no such folder/drawing.dat");
        Program.choose("save", missing);
        assertTrue(Program.message().contains("drawing.dat"));
        assertNotNull(Program.capture());
        Program.run(() -> panel.buttonPressed("clear"));
        assertEquals(16, panel.record.getArteries().size());
    }

    @Test
    public void undoBringsBackTheStartAndClearReloadsTheDefault() {
        DrawPanel panel = Program.reset("血管");
        // A short stroke with the artery tool adds a 17th artery and opens the property dialog,
        // which closeDialogs hides before undo.
        Program.drag(new double[] {50, 450}, new double[] {60, 500});
        Program.run(Program::closeDialogs);
        assertEquals(17, panel.record.getArteries().size());
        Program.run(() -> panel.buttonPressed("undo"));
        assertEquals(16, panel.record.getArteries().size());
        // undo takes back the last change only, not the clicks that close the property dialog
        Program.drag(new double[] {50, 450}, new double[] {60, 500});
        // Each click on the background at (550, 30) closes the property dialog. The undo that
        // follows must remove only the second artery, going from 18 to 17.
        Program.click(new double[] {550, 30}, 1, false);
        Program.drag(new double[] {300, 500}, new double[] {400, 510});
        Program.click(new double[] {550, 30}, 1, false);
        assertEquals(18, panel.record.getArteries().size());
        Program.run(() -> panel.buttonPressed("undo"));
        assertEquals(17, panel.record.getArteries().size());
        Program.run(() -> panel.buttonPressed("狭窄"));
        Program.drag(Program.at("rca2", 6), Program.at("rca2", 18));
        // Clear drops the stenosis on rca2 as well as the added arteries.
        Program.run(() -> panel.buttonPressed("clear"));
        assertEquals(0, Program.artery("rca2").stenoses.size());
    }

    @Test
    public void captureWritesAPngAndExportWritesTheCagXml() throws Exception {
        DrawPanel panel = Program.reset("狭窄");
        Program.drag(Program.at("rca1", 3), Program.at("rca1", 9));
        Program.press(AnnotatePanel.objFrm, "Diffuse");
        Program.press(AnnotatePanel.objFrm, "75%");
        File png = temp(".png");
        Program.choose("capture", png);
        BufferedImage image = ImageIO.read(png);
        // The PNG is as wide as the panel.
        assertEquals(panel.getWidth(), image.getWidth());
        File xml = temp(".xml");
        Program.choose("export XML", xml);
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("<?xml"));
        // The type button and the ratio both reach the export: rca1 shows prepci 75 and diffuse 1,
        // with the other type flags 0.
        assertTrue(text.contains("<rca1>\n\t\t<prepci>75</prepci>\n\t\t<irregular>0</irregular>\n\t\t<diffuse>1</diffuse>\n"
                + "\t\t<segmental>0</segmental>\n\t\t<undefined>0</undefined>"));
        assertTrue(text.contains("<rca4av>\n\t\t<prepci>0</prepci>"));
        // Splitting on "<prepci>" gives one more piece than there are tags: 17 pieces means 16
        // tags, one for each default artery, including rca4av with no stenosis at 0.
        assertEquals(16, text.split("<prepci>").length - 1);
    }
}

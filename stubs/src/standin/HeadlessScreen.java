/* Stand-in IDE host: the screen and the clipboard of a machine without a display, so the plug-in's panels can be built and printed headless. */
package standin;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.font.TextAttribute;
import java.awt.im.InputMethodHighlight;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The IDE always runs with a screen; a headless JVM's toolkit throws HeadlessException for the
 * screen size and the clipboard, which the plug-in's tool window panel and its copy action use.
 * When there is no display this toolkit takes the headless one's place: it answers a 1920x1080
 * screen at 96 dpi and a clipboard of its own (printed as {@code clipboard: <text>} when set), and
 * passes everything else to the headless toolkit.
 */
final class HeadlessScreen extends Toolkit {
    private final Toolkit headless;
    private final Clipboard clipboard = new Clipboard("standin") {
        @Override
        public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
            super.setContents(contents, owner);
            try {
                System.out.println("clipboard: " + contents.getTransferData(DataFlavor.stringFlavor));
            } catch (Exception e) {
                // Content with no string flavour is printed through its toString; the JDK's
                // Clipboard prints nothing at all.
                System.out.println("clipboard: (" + contents + ")");
            }
        }
    };

    private HeadlessScreen(Toolkit headless) {
        this.headless = headless;
    }

    /** Puts the toolkit in place (AWT's look and feel and focus manager are set up first, with the real headless toolkit). */
    static void install() throws ReflectiveOperationException {
        UIManager.getLookAndFeel();
        new JPanel().getPreferredSize();
        KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Toolkit real = Toolkit.getDefaultToolkit();
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Field toolkit = Toolkit.class.getDeclaredField("toolkit");
        unsafe.putObjectVolatile(unsafe.staticFieldBase(toolkit), unsafe.staticFieldOffset(toolkit), new HeadlessScreen(real));
    }

    @Override
    public Dimension getScreenSize() {
        return new Dimension(1920, 1080);
    }

    @Override
    public int getScreenResolution() {
        return 96;
    }

    /**
     * The JDK's headless toolkit throws HeadlessException here; this one answers the default RGB
     * model instead.
     */
    @Override
    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    @Override
    public Clipboard getSystemClipboard() {
        return clipboard;
    }

    @Override
    @SuppressWarnings("deprecation")
    public String[] getFontList() {
        return headless.getFontList();
    }

    @Override
    @SuppressWarnings("deprecation")
    public FontMetrics getFontMetrics(Font font) {
        return headless.getFontMetrics(font);
    }

    @Override
    public void sync() {
        headless.sync();
    }

    @Override
    public Image getImage(String filename) {
        return headless.getImage(filename);
    }

    @Override
    public Image getImage(URL url) {
        return headless.getImage(url);
    }

    @Override
    public Image createImage(String filename) {
        return headless.createImage(filename);
    }

    @Override
    public Image createImage(URL url) {
        return headless.createImage(url);
    }

    @Override
    public boolean prepareImage(Image image, int width, int height, ImageObserver observer) {
        return headless.prepareImage(image, width, height, observer);
    }

    @Override
    public int checkImage(Image image, int width, int height, ImageObserver observer) {
        return headless.checkImage(image, width, height, observer);
    }

    @Override
    public Image createImage(ImageProducer producer) {
        return headless.createImage(producer);
    }

    @Override
    public Image createImage(byte[] data, int offset, int length) {
        return headless.createImage(data, offset, length);
    }

    @Override
    public PrintJob getPrintJob(Frame frame, String jobtitle, Properties props) {
        return headless.getPrintJob(frame, jobtitle, props);
    }

    @Override
    public void beep() {
        headless.beep();
    }

    @Override
    protected EventQueue getSystemEventQueueImpl() {
        return headless.getSystemEventQueue();
    }

    @Override
    public boolean isModalityTypeSupported(Dialog.ModalityType modalityType) {
        return headless.isModalityTypeSupported(modalityType);
    }

    @Override
    public boolean isModalExclusionTypeSupported(Dialog.ModalExclusionType modalExclusionType) {
        return headless.isModalExclusionTypeSupported(modalExclusionType);
    }

    @Override
    public Map<TextAttribute, ?> mapInputMethodHighlight(InputMethodHighlight highlight) {
        return headless.mapInputMethodHighlight(highlight);
    }
}

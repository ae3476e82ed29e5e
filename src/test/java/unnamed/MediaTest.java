/*
 * Drives photo and audio messages end to end: files are written into the emulated phone's file
 * system, picked from the main menu, previewed, captioned, and then sent or dropped. The result is
 * read back through RemoteConnection. start points user.home at a temporary directory before the
 * emulator starts, because the file root is made under it; stop deletes that tree. The helpers tap
 * children of the current screen by index, so they depend on each screen's child order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Photo (1010) and audio (1018) messages through the screens, the connection and the stand-in
 * server. The phone's file system (MicroEmulator: user.home/.microemulator/filesystem, root c/)
 * lies under a temporary user.home, deleted after.
 */
public class MediaTest {
	static File home, root;

	@BeforeClass
	public static void start() throws Exception {
		// Must come before Harness.start so that the emulator's file root lands in the temporary
		// directory.
		home = Files.createTempDirectory("media").toFile();
		System.setProperty("user.home", home.getPath());
		root = new File(home, ".microemulator/filesystem/c");
		root.mkdirs();
		Harness.start("alice", "wonderland");
		Harness.waitForScreen(MainMenuScreen.class, 20000);
	}

	@AfterClass
	public static void stop() throws IOException {
		Harness.stop();
		// Reverse order deletes children before their parent directories.
		Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	static Component child(int i) {
		return App.getInstance().getScreen().getPanel().getChildAt(i);
	}

	static void tap(Component c) throws Exception {
		// The extra wait gives screen changes time to finish.
		Harness.tap(c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + c.getHeight() / 2);
		Thread.sleep(300);
	}

	/** Types "ad" into the i-th field on the on-screen keyboard and confirms it. */
	static void type(int i) throws Exception {
		tap(child(i));
		// Child 1 of the field's screen is taken as the keyboard; key -6 then confirms the entry.
		Container keys = (Container) child(1);
		tap(keys.getChildAt(1));
		tap(keys.getChildAt(2));
		Harness.key(-6);
	}

	/** From the main menu, runs the action of the i-th button and picks the file in c/. */
	static Screen pick(int i, Class next) throws Exception {
		// Button i leads to a chooser; child 1 and then child 2 of the screens that follow are
		// tapped to reach the file.
		tap(child(i));
		tap(child(1));
		tap(child(2));
		return Harness.waitForScreen(next, 5000);
	}

	static void done() throws Exception {
		// A send or cancel counts as complete only when the main menu is back and is the only
		// screen left.
		assertTrue(Harness.waitForScreen(MainMenuScreen.class, 5000) instanceof MainMenuScreen);
		assertEquals(1, App.getInstance().getScreens().size());
	}

	static ChatMessage newest() {
		// The last element of the user list is taken as the newest message.
		Vector v = (Vector) RemoteConnection.getInstance().fetchList("user", "alice").getValue();
		return (ChatMessage) v.lastElement();
	}

	static Params details(ChatMessage m) {
		// setMessageType with 1 returns the message's Params, including its media bytes.
		return (Params) RemoteConnection.getInstance().setMessageType("user", "alice", m.getMessageId(), 1).getValue();
	}

	@Test
	public void photoIsPickedPreviewedTurnedTextedAndSent() throws Exception {
		ImageIO.write(new BufferedImage(40, 20, 1), "png", new File(root, "pic.png"));
		// The newest id before the test, to prove that a cancelled pick sends nothing.
		long last = newest().getMessageId();
		assertTrue(pick(1, PhotoPreviewForm.class) instanceof PhotoPreviewForm);
		Harness.key(-7);
		done();
		assertEquals(last, newest().getMessageId());

		pick(1, PhotoPreviewForm.class);
		Container bar = (Container) child(1);
		// Bar button 2 turns the picture, so the 40x20 image shows as 20 wide and 40 high.
		tap(bar.getChildAt(2));
		Bitmap shown = ((Cell) child(0)).getIcon();
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());
		tap(bar.getChildAt(0));
		type(0);
		// type already confirmed with -6; this further -6 leaves the caption screen for the
		// preview.
		Harness.key(-6);
		assertTrue(Harness.waitForScreen(PhotoPreviewForm.class, 5000) instanceof PhotoPreviewForm);
		// Bar button 1 sends the captioned photo.
		tap(bar.getChildAt(1));
		done();
		ChatMessage m = newest();
		assertEquals("ad", m.getText());
		assertEquals(1, m.getMedia());
		// The server keeps the turned picture, decoded here from its PNG bytes as 20x40.
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream((byte[]) details(m).get("image")));
		assertEquals(20, sent.getWidth());
		assertEquals(40, sent.getHeight());
	}

	@Test
	public void audioIsChosenPreviewedThenDeletedOrSent() throws Exception {
		// 9000 random bytes set the size shown in the label and let the sent audio be compared
		// byte for byte.
		byte[] data = new byte[9000];
		new Random().nextBytes(data);
		File f = new File(root, "rec.wav");
		Files.write(f.toPath(), data);
		long last = newest().getMessageId();
		// The preview labels the file with its name and size; -7 then drops it, which deletes the
		// file although nothing is sent.
		assertTrue(Harness.hasText(pick(3, PreviewRequest.class), "rec.wav (9000 bytes)"));
		Harness.key(-7);
		done();
		assertFalse(f.exists());
		assertEquals(last, newest().getMessageId());

		// Written again because the cancel deleted it.
		Files.write(f.toPath(), data);
		pick(3, PreviewRequest.class);
		// Field 3 of the preview takes the caption; the -6 that follows sends the message.
		type(3);
		Harness.key(-6);
		done();
		ChatMessage m = newest();
		assertEquals("ad", m.getText());
		assertEquals(3, m.getMedia());
		Params d = details(m);
		assertArrayEquals(data, (byte[]) d.get("audio"));
		assertEquals("audio/x-wav", d.get("content_type"));
		// Sending also deletes the file.
		assertFalse(f.exists());
	}
}

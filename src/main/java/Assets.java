import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game itself. GameCanvas creates the one instance on its thread's first frame and hands it the
 * input; the screens share the static images, texts, sounds and text drawing kept here.
 */
public final class Assets {
   public static Assets instance;
   public static Image[] images;
   public static String[] imageNames = new String[]{
      "/0.png",
      "/1.png",
      "/2.png",
      "/3.png",
      "/4.png",
      "/5.png",
      "/6.png",
      "/7.png",
      "/8.png",
      "/9.png",
      "/10.png",
      "/11.png",
      "/12.png",
      "/13.png",
      "/14.png",
      "/15.png",
      "/16.png",
      "/17.png",
      "/18.png",
      "/19.png",
      "/20.png",
      "/21.png",
      "/22.png",
      "/23.png"
   };
   public static int loadProgress;
   public static Random random = new Random();
   // Indexed by error code. StateManager shows code 12 when memory runs out.
   public static String[] errorMessages = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "Out of memory"};
   public static String[] texts;
   private static int[] textWidths;
   private static Player[] sounds = new Player[3];
   public static int fontIndex;
   public static byte[] fontHeights = new byte[]{8};
   public static byte[] lineGaps = new byte[]{4};
   private static Font[] fonts = new Font[]{Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)};
   private static int fontStyle;
   private static int textColor;
   private static boolean centred;
   public int pointerX;
   public int pointerY;
   public int pressX;
   public int pressY;

   /**
    * Registers the screens, gives them the canvas size and enters the loading screen, which loads
    * everything else on its own thread.
    */
   public Assets(GameCanvas owner) {
      instance = this;
      StateManager.loadStates();
      StateManager.syncViewSize();
      StateManager.changeState(LoadingScreen.stateId);
   }

   public void onKeyPressed(int code) {
      StateManager.forwardKey(code);
   }

   public void onPointerPressed() {
      StateManager.forwardPointerPressed();
   }

   public void onPointerReleased() {
      StateManager.forwardPointerReleased();
   }

   // No screen has a drag hook.
   public void onPointerDragged(int dx, int dy) {
   }

   // The screens animate in paint, so the frame hook is all an update runs.
   public static void update() {
      StateManager.idle();
   }

   public static void render(Graphics g) {
      StateManager.drawCurrentState(g);
   }

   public static void relayout() {
      StateManager.syncViewSize();
      invalidate();
   }

   public static void invalidate() {
      StateManager.requestUpdate();
   }

   public static void resetCanvas(int p) {
      GameCanvas.clearNeeded = true;
   }

   // Called for each held key once the queue is empty; GameCanvas.repeatKey then times the repeats.
   public static void handleHeldKey(int code) {
      GameCanvas.keyRepeat = true;
   }

   public static void loadImage(int i) {
      if (images[i] == null) {
         try {
            images[i] = Image.createImage(imageNames[i]);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   // Part i is sound i, which playSound starts.
   public static void loadPart(int i) {
      try {
         sounds[i] = Manager.createPlayer(Assets.class.getResourceAsStream("/" + i + ".wav"), "audio/x-wav");
         sounds[i].prefetch();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void playSound(int id) {
      try {
         sounds[id].start();
      } catch (Exception ignored) {
         // A part that did not load (a phone without sound) plays nothing.
      }
   }

   // Reads the texts, one a line, indexed by id.
   public static void loadText(String path) {
      InputStream is = Assets.class.getResourceAsStream(path);
      StringBuffer content = new StringBuffer();
      try {
         Reader reader = new InputStreamReader(is, "UTF-8");
         for (int c = reader.read(); c != -1; c = reader.read()) {
            content.append((char) c);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      GameCanvas.closeStream(is);
      texts = lines(content.toString());
   }

   // Measures the texts loaded from path once, so widthOf does not measure them on every paint.
   public void preloadText(String path) {
      textWidths = new int[texts.length];
      for (int i = 0; i < texts.length; i++) {
         textWidths[i] = textWidth(texts[i]);
      }
   }

   public static int widthOf(int id) {
      return textWidths[id];
   }

   public static String label(int id, int maxWidth) {
      return wrapText(texts[id], maxWidth);
   }

   public static void setFont(int i) {
      fontIndex = i;
   }

   // Font f in style s, black, for text that starts at the x drawText is given.
   public static void setFontStyle(int f, int s) {
      setFont(f);
      fontStyle = s;
      textColor = 0x000000;
      centred = false;
   }

   // Font f in style s, black, for text that drawText centres on its x.
   public static void setPalette(int f, int s) {
      setFontStyle(f, s);
      centred = true;
   }

   // As setPalette, in white for a dark region of the screen.
   public static void setRegion(int f, int s) {
      setPalette(f, s);
      textColor = 0xFFFFFF;
   }

   /**
    * Breaks text at spaces into lines no wider than maxWidth, joined by '\n'. A '\u00a7' forces a
    * break. A word wider than maxWidth stays whole on its own line.
    */
   public static String wrapText(String text, int maxWidth) {
      StringBuffer result = new StringBuffer();
      String line = "";
      int start = 0;
      for (int i = 0; i <= text.length(); i++) {
         char c = i < text.length() ? text.charAt(i) : ' ';
         if (c == ' ' || c == '\u00a7') {
            String word = text.substring(start, i);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && fonts[fontIndex].stringWidth(joined) > maxWidth) {
               result.append(line).append('\n');
               joined = word;
            }
            line = joined;
            if (c == '\u00a7') {
               result.append(line).append('\n');
               line = "";
            }
            start = i + 1;
         }
      }
      return result.append(line).toString();
   }

   public static int lineCount(String text) {
      return lines(text).length;
   }

   // The width of the widest line.
   public static int textWidth(String text) {
      String[] lines = lines(text);
      int widest = 0;
      for (int i = 0; i < lines.length; i++) {
         widest = Math.max(widest, fonts[fontIndex].stringWidth(lines[i]));
      }
      return widest;
   }

   public static int drawText(Graphics g, String text, int x, int y) {
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      return drawLines(g, text, x, y, centred);
   }

   public static int drawClippedText(Graphics g, String text, int x, int y, int clipX, int clipY, int clipW, int clipH) {
      g.setClip(clipX, clipY, clipW, clipH);
      return drawLines(g, text, x, y, false);
   }

   // Draws text id from x. Id -1 stands for no soft key and draws nothing.
   public static int drawGlyph(Graphics g, int id, int x, int y) {
      if (id < 0) {
         return 0;
      }

      drawClippedText(g, texts[id], x, y, 0, 0, GameCanvas.width, GameCanvas.height);
      return widthOf(id);
   }

   /**
    * Each line sits on a row fontHeights tall, lineGaps apart. Style 3 outlines the glyphs in the
    * opposite colour, so that they also read over pictures.
    */
   private static int drawLines(Graphics g, String text, int x, int y, boolean centre) {
      Font font = fonts[fontIndex];
      String[] lines = lines(text);
      g.setFont(font);
      for (int i = 0; i < lines.length; i++) {
         int lineX = centre ? x - font.stringWidth(lines[i]) / 2 : x;
         int baseline = y + fontHeights[fontIndex] + i * (fontHeights[fontIndex] + lineGaps[fontIndex]);
         if (fontStyle == 3) {
            g.setColor(textColor ^ 0xFFFFFF);
            g.drawString(lines[i], lineX - 1, baseline, Graphics.LEFT | Graphics.BASELINE);
            g.drawString(lines[i], lineX + 1, baseline, Graphics.LEFT | Graphics.BASELINE);
            g.drawString(lines[i], lineX, baseline - 1, Graphics.LEFT | Graphics.BASELINE);
            g.drawString(lines[i], lineX, baseline + 1, Graphics.LEFT | Graphics.BASELINE);
         }
         g.setColor(textColor);
         g.drawString(lines[i], lineX, baseline, Graphics.LEFT | Graphics.BASELINE);
      }
      return textWidth(text);
   }

   private static String[] lines(String text) {
      Vector lines = new Vector();
      int start = 0;
      for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
         lines.addElement(text.substring(start, end));
         start = end + 1;
      }
      lines.addElement(text.substring(start));
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}

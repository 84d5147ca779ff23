/*
 * Checks the text rules on one running MIDlet: wrapText's breaks, lineCount and textWidth on
 * wrapped text, and the cached width of text 9. It also checks that option 0's answers come from
 * texts 21 to 96, with no id repeated among the last 16.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text and answer rules that the menu, the answer band, the message box and the error screen rest on. */
public class RulesTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void wrapBreaksAtSpacesToFitAndAtTheSectionSign() {
      String text = "один два три четыре пять шесть семь восемь девять десять";
      String wrapped = Assets.wrapText(text, 60);
      String[] lines = wrapped.split("\n");
      assertTrue(lines.length > 2);
      assertEquals(text, String.join(" ", lines));
      for (String line : lines) {
         assertTrue(line, Assets.textWidth(line) <= 60);
      }
      assertEquals(lines.length, Assets.lineCount(wrapped));
      assertEquals(Arrays.stream(lines).mapToInt(Assets::textWidth).max().getAsInt(), Assets.textWidth(wrapped));

      // The section sign breaks even when there is room to spare. A word wider than 30 pixels
      // stays whole on its own line.
      assertEquals("Ответ:\nДа", Assets.wrapText("Ответ:\u00a7Да", 1000));
      assertEquals("a\nнеразрывноедлинноеслово\nb", Assets.wrapText("a неразрывноедлинноеслово b", 30));
      assertEquals(Assets.textWidth(Assets.texts[9]), Assets.widthOf(9));
   }

   @Test
   public void anAnswerIsNotOneOfTheLast16() throws Exception {
      Sprites answer = (Sprites) Phone.screen(Sprites.id);
      TweenScreen.selectedIndex = 0;
      List<Integer> picked = new ArrayList<>();
      // onArrive is called directly, so each call picks an answer without playing a round. Eighty
      // picks pass through the 16-pick window many times.
      for (int i = 0; i < 80; i++) {
         answer.onArrive();
         String[] lines = ((String) Phone.field(answer, "text")).split("\n");
         String text = String.join(" ", Arrays.copyOfRange(lines, 1, lines.length));
         int id = Arrays.asList(Assets.texts).indexOf(text);
         assertTrue(text, id >= 21 && id <= 96);
         // The window holds the most recent 16 ids, or fewer at first. At pick 20 it covers picks
         // 4 to 19.
         int from = Math.max(0, picked.size() - 16);
         assertFalse(id + " again within 16 of " + picked, picked.subList(from, picked.size()).contains(id));
         picked.add(id);
      }
   }
}

/*
 * Exercises the game's text-input dialog by calling the public methods the game calls, then
 * reading the field, the buttons and the messages sent to Unity. Each test launches the game and
 * creates the dialog through initInstance. It reads the dialog from KeyboardDialog.instance only
 * after idling the main looper, since creation and many messages are posted there. OnCloseKeyboard
 * carries "false" after a submit and "true" after the text is abandoned, and SetValueNoSync
 * carries each text change.
 */
package com.h3d.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.dressup.GameHost;
import com.tencent.dressup.UnityMessages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's text-input dialog, driven as the game's C# drives it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogTest {
    @Rule
    public UnityMessages unity = new UnityMessages();

    private KeyboardDialog dialog;

    @Before
    public void start() {
        GameHost.launch();
        KeyboardDialog.initInstance("KeyboardConnector", "OnKeyboardReady");
        // Idled so the posted creation runs and instance is set before it is read.
        idle();
        dialog = KeyboardDialog.instance;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ShowKeyboard as the game calls it, with the arguments that vary. */
    private void show(String value, int type, int lineLimit, boolean password, int limit, boolean spaces, boolean checkBox, boolean submitOutside) {
        // Fixed arguments: the title "Chat", the placeholder "Say something", the OK label "Send"
        // and the other label "Back"; a lineLimit above 1 makes the field multiline.
        dialog.ShowKeyboard("Chat", value, type, false, lineLimit, password, "Say something", limit, spaces, checkBox,
                submitOutside, 0, "Send", "Back");
        idle();
    }

    private EditText field() {
        return dialog.findViewById(R.id.editText);
    }

    private void type(String text) {
        // Idled so the messages posted by the text change reach the recorder.
        field().setText(text);
        idle();
    }

    @Test
    public void initInstanceAnswersTheGame() {
        // The single message so far is the ready callback for the object and method passed to
        // initInstance, with an empty argument.
        assertEquals(Collections.singletonList("KeyboardConnector OnKeyboardReady "), unity.all());
    }

    @Test
    public void singleLineShowsTypesAndSubmitsOnOk() {
        show("hi", 0, 1, false, 0, true, false, false);
        assertTrue(dialog.isShowing());
        assertEquals("hi", field().getText().toString());
        assertEquals("Say something", field().getHint().toString());
        // On a single line only the OK button shows, labelled with the OK text, and the check box
        // stays hidden unless asked for.
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonCancel).getVisibility());
        assertEquals("Send", ((Button) dialog.findViewById(R.id.buttonOK)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.checkBox).getVisibility());

        type("hello there");
        assertEquals("hello there", last("SetValueNoSync"));
        dialog.findViewById(R.id.buttonOK).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Submitting through OK closes the dialog and sends exactly one close message, false.
        assertEquals(Collections.singletonList("false"), unity.sentTo("OnCloseKeyboard"));
    }

    @Test
    public void multilineSwapsTheButtonsSoOneAbortsAndOneSubmits() {
        show("draft", 0, 3, false, 0, true, false, false);
        // With a line limit of 3 the labels swap. OK shows "Back" and abandons the edit, restoring
        // "draft" and sending true, while Cancel shows "Send" and submits.
        assertEquals("Back", ((Button) dialog.findViewById(R.id.buttonOK)).getText().toString());
        assertEquals("Send", ((Button) dialog.findViewById(R.id.buttonCancel)).getText().toString());
        assertTrue((field().getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        type("line one\nline two");
        assertEquals("line one\nline two", field().getText().toString());
        dialog.findViewById(R.id.buttonOK).performClick();
        idle();
        assertEquals("draft", field().getText().toString());
        assertEquals("true", unity.sentTo("OnCloseKeyboard").get(0));

        show("draft", 0, 3, false, 0, true, false, false);
        dialog.findViewById(R.id.buttonCancel).performClick();
        idle();
        assertEquals("false", last("OnCloseKeyboard"));
    }

    @Test
    public void keyboardTypesAndPasswordSetTheInputType() {
        // Pairs of the game's keyboard type and the expected input type: 3 URI, 4 number, 5 phone,
        // 7 email and 0 plain text.
        int[][] types = {{3, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI}, {4, InputType.TYPE_CLASS_NUMBER},
                {5, InputType.TYPE_CLASS_PHONE}, {7, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS},
                {0, InputType.TYPE_CLASS_TEXT}};
        for (int[] type : types) {
            show("", type[0], 1, false, 0, true, false, false);
            assertEquals(type[1], field().getInputType());
        }
        show("", 0, 1, true, 0, true, false, false);
        // The password flag uses the visible-password variation, and typing drops the wide
        // character, leaving "password".
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field().getInputType());
        type("pass中word");
        assertEquals("password", field().getText().toString());
    }

    @Test
    public void checkBoxTellsTheGame() {
        show("", 0, 1, false, 0, true, true, false);
        CheckBox box = dialog.findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        box.performClick();
        idle();
        // Each click sends the new state, so two clicks give true and then false.
        assertEquals(Arrays.asList("true", "false"), unity.sentTo("onCheck"));
    }

    @Test
    public void touchingOutsideSubmitsOrAbortsAsAsked() {
        show("", 0, 1, false, 0, true, false, true);
        // cancel() acts as a touch outside: with submitOutside true it submits (false), otherwise
        // it abandons (true).
        dialog.cancel();
        idle();
        assertEquals("false", unity.sentTo("OnCloseKeyboard").get(0));
        show("", 0, 1, false, 0, true, false, false);
        dialog.cancel();
        idle();
        assertTrue(unity.sentTo("OnCloseKeyboard").contains("true"));
    }

    @Test
    public void backAndTheInputManagerCloseAndTheGameSetsTheText() {
        show("", 0, 1, false, 0, true, false, false);
        dialog.SetTextFromUnity("from game");
        idle();
        assertEquals("from game", field().getText().toString());
        assertEquals("from game", last("SetValueNoSync"));
        // An empty text from the game leaves the field as it was.
        dialog.SetTextFromUnity("");
        idle();
        assertEquals("from game", field().getText().toString());

        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        // a back press with the input method hidden reaches the field first, and closes once
        show("", 0, 1, false, 0, true, false, false);
        unity.clear();
        // Sent as a key down and up pair, the back key closes the dialog with one close message.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(Collections.singletonList("false"), unity.sentTo("OnCloseKeyboard"));
        // ShowInputManager shows the dialog again with true and hides it with false.
        dialog.ShowInputManager(true);
        idle();
        assertTrue(dialog.isShowing());
        dialog.ShowInputManager(false);
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void filtersDropForbiddenCharactersSpacesAndEmoji() {
        show("", 0, 1, false, 0, false, false, false);
        // With spaces off, $ | ; \ / the space, CR, LF and the ideographic space are all removed.
        type("a$b|c;d\\e/f g\r\nh\u3000i");
        assertEquals("abcdefghi", field().getText().toString());
        // An insertion holding an emoji is dropped whole, including the x after it.
        field().getText().insert(0, "\uD83D\uDE00x");
        assertEquals("abcdefghi", field().getText().toString());

        show("", 0, 1, false, 0, true, false, false);
        // With spaces on, a plain space is kept.
        type("a b");
        assertEquals("a b", field().getText().toString());
    }

    @Test
    public void characterLimitWeighsWideCharactersTwice() {
        // Limit 6 weighs ASCII as 1 and wide characters as 2: "abcdefgh" keeps 6 letters, and
        // "中文中文" (weight 8) keeps three characters, weight 6.
        show("", 0, 1, false, 6, true, false, false);
        type("abcdefgh");
        assertEquals("abcdef", field().getText().toString());
        type("中文中文");
        assertEquals("中文中", field().getText().toString());
        // getLength gives the weight, 1 + 1 + 2 = 4 for "ab中", and limitString returns 2 for four
        // one-weight characters under a limit of 2.
        assertEquals(4, KeyboardDialog.getLength("ab中"));
        assertEquals(2, KeyboardDialog.limitString("abcd", 2));
    }

    @Test
    public void screenshotShowsTheFieldAndButtons() throws Exception {
        show("hello", 0, 3, false, 0, true, true, false);
        View bar = dialog.findViewById(R.id.uiElementLayout);
        // Laid out at 800 wide with an unspecified height, so the bar takes the height its content
        // needs.
        bar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 800, bar.getMeasuredHeight());
        Bitmap shot = Bitmap.createBitmap(800, bar.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        // Written under target so the picture can be viewed; the assertions below read the bitmap,
        // not the file.
        File png = new File("target/keyboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View field = dialog.findViewById(R.id.editText);
        View ok = dialog.findViewById(R.id.buttonOK);
        // getLeft and getTop are relative to the parent, so these pixels land on the field and the
        // button only while both sit directly in the bar; insets of 3 and 2 pixels keep off the
        // edges.
        assertEquals(Color.WHITE, shot.getPixel(field.getLeft() + field.getWidth() - 3, field.getTop() + 3));
        assertEquals(Color.rgb(0x1e, 0x88, 0xe5), shot.getPixel(ok.getLeft() + 2, ok.getTop() + 2));
        // (1,1) falls on the bar's own background.
        assertEquals(Color.rgb(0x42, 0x42, 0x42), shot.getPixel(1, 1));
    }

    private String last(String method) {
        // Null when nothing was sent to that method.
        List<String> sent = unity.sentTo(method);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}

/*
 * Drives one full read-aloud session in a Robolectric-built reading activity. The book is opened
 * from a local server started in setUp. The speech service's binder is registered directly, so the
 * activity binds to an in-process instance. The test then steps the main looper and checks what
 * the shadow speech engine received. The single test runs in a fixed order: engine init, then
 * title and first paragraph, the paragraph mark, phone-call pause and resume, the voice dialog,
 * dragging the mark line, and finally Back. Each step relies on the state the previous one leaves.
 * The controller field is set by the test and handed to tearDown with the server.
 */
package com.zalratec.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.setting.ReadSetting;
import com.zalratec.tts.TtsServer;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.PageDrawer;
import com.zalratec.view.AutoSpeakReaderView;
import com.zalratec.view.HorizontalReaderView;
import com.zalratec.view.ReaderView;
import com.shuqi.cont1.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Read aloud: the page is spoken paragraph by paragraph through the app's speech service, the
 * paragraph being spoken is marked on the page, and a phone call pauses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSpeakTest {
    private StubServer server;
    private ActivityController<ContentActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The shadow engine's last instance and spoken list are static, so they are cleared here;
        // otherwise getLastTextToSpeechInstance could point at an engine from an earlier test.
        ShadowTextToSpeech.reset();
        // The returned server is the one openBook reads from and the one tearDown passes to
        // stopReader.
        server = ReaderContentTest.startReader();
    }

    @After
    public void tearDown() {
        ReaderContentTest.stopReader(controller, server);
    }

    /**
     * Samples one pixel two pixels inside the left padding. Its y is the top padding plus the
     * page's vertical offset plus the line's top, shifted by half the line's ascent, so the point
     * falls within that line's band. Comparing samples from two lines tells whether only one of
     * them is drawn as marked.
     */
    private static int pixelAtLine(Bitmap bitmap, ReaderView view, int line) {
        ChapterPageFactory.ChapterLayout chapter = view.getCurChapter();
        ChapterPageFactory.TextLine textLine = chapter.lines[line];
        int y = view.getDrawHelper().getPaddingTop() + textLine.page.offsetY + textLine.top + textLine.ascent / 2;
        return bitmap.getPixel(view.getDrawHelper().getPaddingLeft() + 2, y);
    }

    @Test
    public void speaksTheChapterAndMarksTheParagraph() throws Exception {
        controller = ReaderContentTest.openBook(server);
        final ContentActivity activity = controller.get();

        // The service is built outside the activity and its binder is registered for that
        // component name, so the activity's bindService receives this instance under Robolectric.
        TtsServer service = Robolectric.buildService(TtsServer.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, TtsServer.class), service.onBind(new Intent(activity, TtsServer.class)));
        activity.startAutoSpeak();
        final ReaderView view = ReaderContentTest.reader(activity);
        assertTrue(view instanceof AutoSpeakReaderView);
        // Lets the work queued by startAutoSpeak run, so the engine instance exists before its
        // shadow is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        // The engine starts; the title is read first, then the first paragraph.
        final ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric does not call onInit by itself; reporting SUCCESS is what lets speaking
        // begin.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs main-looper tasks one at a time until two utterances are recorded. The cap of 50
        // makes a stalled engine fail the assertions below instead of looping forever.
        for (int i = 0; i < 50 && tts.getSpokenTextList().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // trim tolerates whitespace around the title utterance; the paragraph is matched by prefix
        // because the utterance holds the whole paragraph.
        assertEquals("第一章 老铺子", tts.getSpokenTextList().get(0).trim());
        String paragraph = tts.getSpokenTextList().get(1);
        assertTrue(paragraph.startsWith("　　青石镇的早晨总是从河边开始的"));

        // The paragraph being read is marked; the next one is not.
        ChapterPageFactory.TextLine[] lines = view.getCurChapter().lines;
        // Index 2 is the line this test takes as the start of the first body paragraph, after the
        // title.
        int first = 2;
        int next = first;
        while (lines[next].type != ChapterPageFactory.LineType.PARAGRAPH_END) {
            next++;
        }
        next++;
        View v = (View) view;
        // Math.max keeps both sizes at least 1, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        assertNotEquals(pixelAtLine(bitmap, view, next), pixelAtLine(bitmap, view, first));

        // A ringing phone stops the voice; the end of the call resumes it.
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The assertion right after relies on setCallState reaching the activity's call-state
        // listener synchronously.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(tts.isStopped());
        // The count is taken while stopped, so resuming is proved by a new utterance being added.
        int spoken = tts.getSpokenTextList().size();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(tts.getSpokenTextList().size() > spoken);

        // A tap opens the voice dialog; a new voice restarts the paragraph when it closes.
        long down = android.os.SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap at the centre of the view.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(tts.isStopped());
        // The male option is stored as speak role 1.
        dialog.findViewById(R.id.radio_role_male).performClick();
        assertEquals(1, ReadSetting.getInstance().getSpeakRole());
        // The count is taken after choosing the voice, so the check below shows that closing the
        // dialog, not the click, restarts the paragraph.
        spoken = tts.getSpokenTextList().size();
        dialog.dismiss();
        assertTrue(tts.getSpokenTextList().size() > spoken);

        // Dragging the mark line to a later line reads from there at once.
        PageDrawer drawer = (PageDrawer) view.getDrawHelper();
        // Finds the smallest y, scanning from 0, at which getLineAt reports line first + 1 or
        // later.
        int y = 0;
        while (drawer.getLineAt(y) < first + 1) {
            y++;
        }
        down = android.os.SystemClock.uptimeMillis();
        // Down at y 0, then a move and up at the found y, form one drag ending on line first + 1.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, v.getWidth() / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, v.getWidth() / 2, y, 0));
        List<String> said = tts.getSpokenTextList();
        ChapterPageFactory.TextLine line = view.getCurChapter().lines[first + 1];
        // The last utterance must begin with that line's own text, cut from the chapter text by
        // its offsets, so reading restarted mid-paragraph at the dropped line.
        assertTrue(said.get(said.size() - 1).startsWith(view.getCurChapter().text.subSequence(line.startOffset, line.endOffset).toString()));

        // Back while speaking ends read-aloud, and the activity returns to the horizontal page
        // view.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ReaderContentTest.reader(activity) instanceof HorizontalReaderView);
    }
}

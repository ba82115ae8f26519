/*
 * Robolectric tests of the paint screen's editor: adding emojis, stickers and text, moving and
 * re-editing text, undo and redo across strokes and items, tool switching, save and share, and the
 * save dialog with its permission steps. Each test starts the app, opens a blank page and records
 * the colour of pixel (1, 1) as the background. Strokes are synthetic drags on the PaintView and
 * are found by scanning rendered pixels for anything other than that background. Added items are
 * counted as the page's children after the PaintView.
 */
package com.burhanrashid52.imageeditor;

import static com.engine.AppTestSupport.drag;
import static com.engine.AppTestSupport.idle;
import static com.engine.AppTestSupport.openPaint;
import static com.engine.AppTestSupport.paintView;
import static com.engine.AppTestSupport.render;
import static com.engine.AppTestSupport.shown;
import static com.engine.AppTestSupport.startApp;
import static com.engine.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.burhanrashid52.imageeditor.photoeditor.PhotoEditor;
import com.engine.activities.AllInOneActivity;
import com.engine.activities.PaintActivity;
import com.engine.app_paint.paint.PaintView;
import com.engine.core.Utils;
import com.photo.editors.games.abc.kids.tracing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    private AllInOneActivity activity;
    private int background;

    @Before
    public void openPaintScreen() {
        activity = startApp();
        openPaint(activity);
        // Taken before anything is drawn; drawn() and the save test compare pixels against it.
        background = render(paintView(activity)).getPixel(1, 1);
    }

    private void click(int id) {
        view(activity, id).performClick();
        // Idling lets work posted by the click finish before the test asserts.
        idle();
    }

    private ViewGroup page() {
        return view(activity, R.id.photoEditorView);
    }

    /** The added items: every child of the page over the PaintView. */
    private int items() {
        // PhotoEditorView adds its PaintView as child 0 in its constructor, so every child after
        // it is an added item.
        return page().getChildCount() - 1;
    }

    private View item(int i) {
        return page().getChildAt(i + 1);
    }

    private void pick(int listId, int position) {
        RecyclerView list = view(activity, listId);
        // The list has no layout of its own in the test; measuring and laying it out at 600 × 600
        // creates the view holders, and findViewHolderForAdapterPosition gives null for a position
        // not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void addEmoji() {
        click(R.id.btnEmoji);
        pick(R.id.rvEmoji, 0);
    }

    private void stroke(float fy) {
        PaintView v = paintView(activity);
        // A horizontal stroke from 20 % to 80 % of the width crosses the centre column that
        // drawn() samples.
        drag(v, v.getWidth() * 0.2f, v.getHeight() * fy, v.getWidth() * 0.8f, v.getHeight() * fy);
    }

    private boolean drawn(float fy) {
        return drawn(render(paintView(activity)), fy);
    }

    /** Whether a stroke along y = fy * height shows: the glow brush is white at its core. */
    private boolean drawn(Bitmap b, float fy) {
        // Checks 25 rows of the centre column around the stroke; with height 800 and fy 0.2 that
        // is rows 148 to 172, and one changed pixel is enough.
        for (int dy = -12; dy <= 12; dy++) {
            if (b.getPixel(b.getWidth() / 2, (int) (b.getHeight() * fy) + dy) != background) {
                return true;
            }
        }
        return false;
    }

    private TextEditorDialogFragment textDialog() {
        return (TextEditorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.TAG);
    }

    private void typeAndDone(String text, int colorIndex) {
        // requireView throws if the text dialog has no view, so this also checks the dialog is
        // open.
        View root = textDialog().requireView();
        ((EditText) root.findViewById(R.id.text_editor_input)).setText(text);
        ((ViewGroup) root.findViewById(R.id.text_editor_colors)).getChildAt(colorIndex).performClick();
        root.findViewById(R.id.text_editor_done).performClick();
        idle();
    }

    private File[] saved() {
        File[] files = new File(Utils.getFolderPath(activity, activity.getString(R.string.saved_dir))).listFiles();
        // A missing folder lists as null and is treated as nothing saved.
        return files == null ? new File[0] : files;
    }

    private void grant() {
        // Granting the paint screen's permissions up front lets save and share run without the
        // request step.
        shadowOf(activity.getApplication()).grantPermissions(PaintActivity.permissions());
    }

    @Test
    public void emojiAndStickerAreAddedOkKeepsCancelRemoves() {
        addEmoji();
        assertEquals(1, items());
        assertEquals(PhotoEditor.getEmojis(activity).get(0), ((TextView) item(0)).getText().toString());
        // The OK/cancel panel stays visible until the added item is confirmed.
        assertEquals(View.VISIBLE, view(activity, R.id.okCancelTextEmojiPanel).getVisibility());
        click(R.id.btnOK);
        assertEquals(View.INVISIBLE, view(activity, R.id.okCancelTextEmojiPanel).getVisibility());

        click(R.id.btnStickers);
        pick(R.id.rvStickers, 0);
        assertTrue(item(1) instanceof ImageView);
        // Cancel drops only the unconfirmed sticker; the emoji confirmed with OK stays, so one
        // item is left.
        click(R.id.btnCancel);
        assertEquals(1, items());
    }

    @Test
    public void textIsAddedDraggedAndEdited() {
        click(R.id.btnText);
        typeAndDone("Abc", 2);
        TextView text = (TextView) item(0);
        int color = activity.getResources().getIntArray(R.array.brush_colors)[2];
        assertEquals("Abc", text.getText().toString());
        assertEquals(color, text.getCurrentTextColor());

        float cx = text.getX() + text.getWidth() / 2f;
        float cy = text.getY() + text.getHeight() / 2f;
        // The drag starts at the text's centre and moves it by (60, 40); the centre must follow
        // within 1 pixel.
        drag(page(), cx, cy, cx + 60, cy + 40);
        assertEquals(cx + 60, text.getX() + text.getWidth() / 2f, 1);
        assertEquals(cy + 40, text.getY() + text.getHeight() / 2f, 1);

        // A drag of zero length is a tap, which reopens the text dialog filled with the item's
        // text and colour.
        drag(page(), cx + 60, cy + 40, cx + 60, cy + 40);
        EditText input = textDialog().requireView().findViewById(R.id.text_editor_input);
        assertEquals("Abc", input.getText().toString());
        assertEquals(color, input.getCurrentTextColor());
        typeAndDone("Hello", 0);
        // Editing changes the same TextView in place rather than adding a second item.
        assertEquals(1, items());
        assertEquals("Hello", text.getText().toString());
    }

    @Test
    public void undoAndRedoFollowTheOrderOfStrokesAndItems() {
        // Order of actions: stroke at 20 %, emoji, stroke at 80 %; undo must reverse exactly this
        // order and redo replay it.
        stroke(0.2f);
        addEmoji();
        click(R.id.btnOK);
        stroke(0.8f);

        click(R.id.btnUndo);
        assertTrue(!drawn(0.8f) && items() == 1 && drawn(0.2f));
        click(R.id.btnUndo);
        assertTrue(items() == 0 && drawn(0.2f));
        click(R.id.btnUndo);
        assertTrue(!drawn(0.2f));
        // After the last undo the undo button hides, and likewise the redo button after the last
        // redo.
        assertEquals(View.INVISIBLE, view(activity, R.id.btnUndo).getVisibility());

        click(R.id.btnRedo);
        assertTrue(drawn(0.2f) && items() == 0);
        click(R.id.btnRedo);
        assertTrue(items() == 1 && !drawn(0.8f));
        click(R.id.btnRedo);
        assertTrue(drawn(0.8f));
        assertEquals(View.INVISIBLE, view(activity, R.id.btnRedo).getVisibility());
    }

    @Test
    public void aNewItemClearsRedo() {
        stroke(0.2f);
        addEmoji();
        click(R.id.btnUndo);
        click(R.id.btnUndo);
        assertEquals(View.VISIBLE, view(activity, R.id.btnRedo).getVisibility());

        // Adding an item after two undos empties the redo history, so the redo click below changes
        // nothing: the new emoji stays and the stroke stays undone.
        addEmoji();
        assertEquals(View.INVISIBLE, view(activity, R.id.btnRedo).getVisibility());
        click(R.id.btnRedo);
        assertTrue(items() == 1 && !drawn(0.2f));
    }

    @Test
    public void pickingAToolHidesTheStickerGrid() {
        click(R.id.btnStickers);
        assertEquals(View.VISIBLE, view(activity, R.id.rvStickers).getVisibility());
        // Choosing the pencil closes the sticker grid.
        click(R.id.btnPencil);
        assertEquals(View.INVISIBLE, view(activity, R.id.rvStickers).getVisibility());
    }

    @Test
    public void saveWritesThePageWithStrokesAndItems() {
        stroke(0.2f);
        click(R.id.btnStickers);
        pick(R.id.rvStickers, 0);
        grant();
        click(R.id.btnSave);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        Bitmap sticker = Utils.getBitmapFromAsset(activity, "stickers/sticker1.png");
        // The picture is saved at the page's own width.
        assertEquals(page().getWidth(), png.getWidth());
        assertEquals(background, png.getPixel(1, 1));
        assertTrue(drawn(png, 0.2f));
        // The sticker is expected at the page's centre; its centre pixel is compared with the
        // picture's.
        int expected = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        int actual = png.getPixel(png.getWidth() / 2, png.getHeight() / 2);
        // Shifts 0, 8, 16 and 24 take the blue, green, red and alpha bytes of the ARGB int, each
        // allowed to differ by 2.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 2);
        }
    }

    @Test
    public void shareSendsThePicture() {
        stroke(0.2f);
        grant();
        click(R.id.btnShare);
        // Share starts an ACTION_SEND carrying the picture as EXTRA_STREAM.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void newPageOnAnEmptyPageActsAtOnce() {
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.btnNew);
        // On an empty page no dialog is created; the background colour panel opens straight away.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, view(activity, R.id.colorBGPanelScroll).getVisibility());
    }

    @Test
    public void saveDialogNoClearsWithoutSaving() {
        stroke(0.2f);
        addEmoji();
        // With content on the page the save dialog appears; No clears the page without writing a
        // file and stays on the paint screen.
        click(R.id.btnRevert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDialogNo).performClick();
        idle();
        assertTrue(!drawn(0.2f) && items() == 0);
        assertEquals(0, saved().length);
        assertTrue(shown(activity) instanceof PaintActivity);
    }

    @Test
    public void saveDialogYesAsksPermissionSavesThenGoesBack() {
        stroke(0.2f);
        click(R.id.btnBack);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogYes).performClick();
        idle();
        // Yes without permission writes nothing until the request result arrives.
        assertEquals(0, saved().length);

        grant();
        // A granted result under REQUEST_DIALOG_SAVE finishes the save and leaves the paint
        // screen.
        activity.onRequestPermissionsResult(AllInOneActivity.REQUEST_DIALOG_SAVE, PaintActivity.permissions(),
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, saved().length);
        assertTrue(!(shown(activity) instanceof PaintActivity));
    }

    @Test
    public void aFailedSaveFromTheDialogKeepsThePage() throws Exception {
        stroke(0.2f);
        File folder = new File(Utils.getFolderPath(activity, activity.getString(R.string.saved_dir)));
        // Replacing the save folder with a plain file makes writing fail; the page must survive
        // with a "Not saved" toast.
        assertTrue(folder.delete() && folder.createNewFile());
        grant();
        click(R.id.btnNew);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogYes).performClick();
        idle();
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        assertTrue(drawn(0.2f));
    }

    @Test
    public void refusedPermissionToasts() {
        stroke(0.2f);
        click(R.id.btnSave);
        // A denied result under REQUEST_SAVE shows the toast and writes nothing.
        activity.onRequestPermissionsResult(AllInOneActivity.REQUEST_SAVE, PaintActivity.permissions(),
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
    }
}

/*
 * Shows a dialog where the user types a text and picks one of two asset fonts and a colour from
 * the brush_colors array. The static show methods put the starting text, font and colour into the
 * fragment's arguments. onCreateView reads them back, fills the input, and builds one "Abc" sample
 * per font and one swatch per colour; their clicks update the stored font name and colour and the
 * look of the input. The done button passes text, font name and colour to the listener, unless the
 * text is empty, and then closes the dialog.
 */
package com.burhanrashid52.imageeditor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.photo.editors.games.abc.kids.tracing.R;

/**
 * Dialog to type a text and pick its colour and font; done hands them to the TextEditor.
 */
public class TextEditorDialogFragment extends DialogFragment {
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    private static final String EXTRA_TEXT = "extra_input_text";
    private static final String EXTRA_FONT = "extra_font_name";
    private static final String EXTRA_COLOR = "extra_color_code";
    /**
     * Each entry is an asset file name given to Typeface.createFromAsset; the first one is the
     * default for a new text.
     */
    private static final String[] FONTS = {"beyond _wonderland.ttf", "Nunito-Black.ttf"};

    private EditText inputText;
    /**
     * fontName and colorCode hold the current choice; they change only through setFont and
     * setColor, so they always match what the input shows.
     */
    private String fontName;
    private int colorCode;
    /**
     * Held only in this field, not in the arguments; while it is null, done just closes the
     * dialog.
     */
    private TextEditor textEditor;

    public interface TextEditor {
        void onDone(String inputText, String fontName, int colorCode);
    }

    public static TextEditorDialogFragment show(FragmentActivity activity) {
        // A new text starts empty, in the first font and the first colour of brush_colors, the
        // same array the swatches are built from.
        int color = activity.getResources().getIntArray(R.array.brush_colors)[0];
        return show(activity, "", FONTS[0], color);
    }

    public static TextEditorDialogFragment show(FragmentActivity activity, String text, String fontName,
                                                int colorCode) {
        // The starting values go through the arguments bundle, which Android keeps when it
        // recreates the fragment, so onCreateView can still read them.
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        args.putString(EXTRA_FONT, fontName);
        args.putInt(EXTRA_COLOR, colorCode);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.text_editor_dialog, container, false);
        inputText = root.findViewById(R.id.text_editor_input);
        // inputText must be assigned before setFont and setColor run, because both style it.
        inputText.setText(getArguments().getString(EXTRA_TEXT));
        setFont(getArguments().getString(EXTRA_FONT));
        setColor(getArguments().getInt(EXTRA_COLOR));

        LinearLayout fonts = root.findViewById(R.id.text_editor_fonts);
        for (final String font : FONTS) {
            TextView fontView = new TextView(getActivity());
            fontView.setText("Abc");
            fontView.setTextSize(28);
            fontView.setPadding(16, 8, 16, 8);
            fontView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), font));
            fontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFont(font);
                }
            });
            fonts.addView(fontView);
        }

        LinearLayout colors = root.findViewById(R.id.text_editor_colors);
        // Swatches are 40 dp square, converted to pixels; at a density of 3.0 that is 120 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (final int color : getResources().getIntArray(R.array.brush_colors)) {
            View colorView = new View(getActivity());
            colorView.setBackgroundColor(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(color);
                }
            });
            colors.addView(colorView, new LinearLayout.LayoutParams(size, size));
        }

        root.findViewById(R.id.text_editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputText.getText().toString();
                // An empty text is not reported, but the dialog closes either way.
                if (textEditor != null && !text.isEmpty()) {
                    textEditor.onDone(text, fontName, colorCode);
                }
                dismiss();
            }
        });
        return root;
    }

    private void setFont(String font) {
        fontName = font;
        // A new Typeface is created from the asset on every call.
        inputText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), font));
    }

    private void setColor(int color) {
        colorCode = color;
        inputText.setTextColor(color);
    }
}

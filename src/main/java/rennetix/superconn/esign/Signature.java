/*
 * A signature screen hosts a finger-drawn SignaturePad view and, on Save, renders the pad's Path
 * onto a white bitmap, writes it as a JPEG, and returns the remark text and two radio answers. The
 * Path belongs to the pad; onClick reads it to refuse a blank signature and resets it on Clear.
 */
package rennetix.superconn.esign;

import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rennetix.supercon.R;

import mhd.rr.xmlparser.Common;

/**
 * The signature pad. The customer signs with a finger; Save writes the signature as a JPEG to
 * Common.image_signature and answers RESULT_OK with status "done". With the boolean extra
 * "visible" the technician's questions show too, and their answers come back as remarks, face
 * and solve ("yes" or "no").
 */
public class Signature extends Activity implements View.OnClickListener {

	private SignaturePad pad;
	private EditText remarks;
	private RadioGroup face, solve;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature);
		pad = new SignaturePad(this);
		((LinearLayout) findViewById(R.id.linearLayout)).addView(pad,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		remarks = (EditText) findViewById(R.id.remarks);
		face = (RadioGroup) findViewById(R.id.didyoufacethis);
		solve = (RadioGroup) findViewById(R.id.didthetechniciansolve);
		findViewById(R.id.ll_tech).setVisibility(
				getIntent().getBooleanExtra("visible", false) ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.clear)).setOnClickListener(this);
		((Button) findViewById(R.id.getsign)).setOnClickListener(this);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			pad.clear();
			break;
		case R.id.getsign:
			// A blank pad shows a toast and keeps the screen open, so no empty image is written
			// and no result is set.
			if (pad.path.isEmpty()) {
				Toast.makeText(this, getResources().getString(R.string.gsign), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The folder is made first because FileOutputStream fails when the parent
				// directory is missing; the finally closes the stream even if compress throws.
				Common.image_signature.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(Common.image_signature);
				try {
					pad.bitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent result = new Intent();
			result.putExtra("status", "done");
			result.putExtra("remarks", remarks.getText().toString());
			// getCheckedRadioButtonId gives -1 when nothing is checked, so an unanswered question,
			// or a hidden one, comes back as "no".
			result.putExtra("face", face.getCheckedRadioButtonId() == R.id.yes ? "yes" : "no");
			result.putExtra("solve", solve.getCheckedRadioButtonId() == R.id.yes1 ? "yes" : "no");
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.cancel:
			setResult(RESULT_CANCELED, new Intent().putExtra("status", "cancel"));
			finish();
			break;
		}
	}

	/** Draws the finger's strokes in black on white. */
	static class SignaturePad extends View {

		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignaturePad(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			// STROKE draws the path as lines; the default fill style would paint any area a closed
			// stroke encloses.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5f);
			setBackgroundColor(Color.WHITE);
		}

		void clear() {
			path.reset();
			invalidate();
		}

		Bitmap bitmap() {
			// Width and height are kept at 1 or more because createBitmap throws on a zero size,
			// which a pad that has not been laid out yet has.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// ARGB_8888 starts transparent and JPEG keeps no alpha, so this fill gives the saved
			// file its white ground.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			return bitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Each ACTION_DOWN starts a new subpath with moveTo and every other action, MOVE and
			// UP alike, extends it, so separate strokes are not joined.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				path.moveTo(event.getX(), event.getY());
			else
				path.lineTo(event.getX(), event.getY());
			invalidate();
			// Returning true claims the gesture, so the MOVE and UP events after the DOWN are sent
			// to this view.
			return true;
		}
	}
}

/*
 * Builds a full-screen dialog where a Cameriere types or picks a stored message, or draws on a
 * DrawView, and then passes the text and drawing on to MessageStampantiDialog. bindView caches the
 * views, then onCreate wires the listeners and finally starts CommentiLoader, which reads the
 * stored messages off the UI thread and gives their descriptions to the autocomplete field. The
 * drawing area grows in 150-pixel steps as the user scrolls near its bottom, and shrinks back to
 * the size of llDraw when cleared. Whether txtMessage is visible doubles as the record of whether
 * anything has been drawn: DrawView's callbacks hide it on the first stroke and show it again when
 * the drawing is removed, and the send path reads it back.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.gui.VerticalScrollview;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Messaggio;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.paintdraw.DrawView;
import it.obvedor.wynote.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class MessageDialog extends BasicDialog {
	/**
	 * The `what` code of the repeating message that myGuiHandler posts again and again while an
	 * arrow button stays pressed.
	 */
	public final static int MESSAGE_CHECK_BTN_STILL_PRESSED = 1;
	/**
	 * Runs on the thread that created the dialog. For each MESSAGE_CHECK_BTN_STILL_PRESSED it
	 * finds the button whose id is in arg1. While that button's tag is still set, it logs the
	 * press and posts a copy of the message after arg2 milliseconds. A held button therefore logs
	 * once every 200 ms until ACTION_UP or ACTION_CANCEL clears the tag.
	 */
	public final Handler myGuiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE_CHECK_BTN_STILL_PRESSED) {

				final ImageButton btn = (ImageButton)findViewById(msg.arg1);
				if(btn.getTag() != null) {
					DebugLogger.getInstance().write("pressed", "" + btn.getId());
					Message msg_ = new Message();
					// The message being handled still belongs to the Looper, so a fresh copy
					// carrying the same what, arg1 and arg2 is posted instead of the same
					// instance.
					msg_.copyFrom(msg);
					myGuiHandler.sendMessageDelayed(msg_, msg_.arg2);
				}
			}
		}
	};
	/**
	 * sala and tavolo may be null; the send path then passes -1 for their ids.
	 */
	private final Cameriere cameriere;
	private final Sala sala;
	private final Tavolo tavolo;
	private final DBHandler dbHandler;
	private ImageButton buttonSendMessage, closeDialog, btShowMessaggi;
	private DrawView drawView;
	private AppCompatAutoCompleteTextView editText;
	/**
	 * Set by CommentiLoader on its background thread and read in its onPostExecute, only after the
	 * background work has finished.
	 */
	private ArrayList<Messaggio> messaggi;
	private AppCompatTextView txtMessage;
	private VerticalScrollview scrollView;
	private LinearLayout llMessaggi, llDraw;
	private ImageButton btClear;

	public MessageDialog(Context activity, Cameriere cameriere, Tavolo tavolo, Sala sala) {
		super(activity);
		this.cameriere = cameriere;
		this.tavolo = tavolo;
		this.sala = sala;
		this.dbHandler = DBHandler.getInstance(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dialog_messaggi);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		hideNavigationBar();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


		// On ACTION_DOWN the view stores itself as its own tag to mark it as pressed, and the
		// first check is posted at once. The handler reads that tag, not the touch state, to
		// decide whether to keep repeating.
		final View.OnTouchListener stateER = (v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Message msg = new Message();
					msg.what = MESSAGE_CHECK_BTN_STILL_PRESSED;
					msg.arg1 = v.getId();
					msg.arg2 = 200;
					v.setTag(v);
					myGuiHandler.sendMessageDelayed(msg, 0);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setTag(null);
			}
			// Not consumed, so the button still gets its click (btUp/btDown scroll).
			return false;
		};

		// When a scroll brings the bottom of the content within 150 px of the visible bottom,
		// drawView grows by 150 px and is reinitialised at the new size. For example, with content
		// 1000 px tall, a 700 px viewport and scrollY 200: 1000 <= 700 + 200 + 150 = 1050, so the
		// canvas becomes 150 px taller.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
			if(scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY() + 150)){
				int width = drawView.getMeasuredWidth();
				int height = drawView.getMeasuredHeight() + 150;
				drawView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				drawView.reInit(height,width);
				// Blocks the UI thread for 100 ms after each resize.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					DebugLogger.getInstance().writeException(e);
				}
			}
		});

		// A single listener serves every button and dispatches on the clicked view's id.
		View.OnClickListener onClickListener = v -> {
			Bitmap drawBitmap;
			switch (v.getId()) {
				case R.id.messaggiAnnulla:
					dismiss();
					break;
				case R.id.btElimina:
					ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(),
							"Eliminare il disegno a video",
							"Sei sicuro di volere eliminare il disegno a video?");
					// Hides the message panel and keyboard and returns to the top. After a 200 ms
					// pause it shrinks drawView back to the measured size of llDraw, reinitialises
					// it at that size and clears the strokes.
					confirmDialog.setPositiveButton("Elimina", view -> {
						llMessaggi.setVisibility(View.GONE);
						if (llMessaggi.getVisibility() == View.GONE)
							WynoteController.hideKeyboard(getMContext(), editText);
						scrollView.scrollTo(0, scrollView.getChildAt(0).getTop());
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							DebugLogger.getInstance().writeException(e);
						}
						drawView.setLayoutParams(new LinearLayout.LayoutParams(llDraw.getMeasuredWidth(), llDraw.getMeasuredHeight()));
						int width = llDraw.getMeasuredWidth();
						int height = llDraw.getMeasuredHeight();
						drawView.reInit(height, width);
						drawView.clear();
					});
					confirmDialog.setNegativeButton("Annulla", null);
					confirmDialog.show();
					break;
				case R.id.btUp:
					// Moves up 50 px but never above scrollView.getTop(); for example, scrollY 30
					// with top 0 gives max(-20, 0) = 0.
					scrollView.scrollTo(0, Math.max(scrollView.getScrollY() - 50, scrollView.getTop()));
					break;
				case R.id.btDown:
					// Uses the same near-bottom test as the scroll listener. There it adds 150 px
					// to the canvas and jumps to the new bottom; otherwise it just moves down 50
					// px.
					if(scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY() + 150)){
						drawView.setLayoutParams(new LinearLayout.LayoutParams(drawView.getMeasuredWidth(), drawView.getMeasuredHeight() + 150));
						int width = drawView.getMeasuredWidth();
						int height = drawView.getMeasuredHeight();
						drawView.reInit(height,width);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							DebugLogger.getInstance().writeException(e);
						}
						scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom());
					} else
						scrollView.scrollTo(0,scrollView.getScrollY() + 50);
					break;
				case R.id.btMessaggi:
					// Toggles the message panel; the keyboard is hidden only when the panel has
					// just been hidden.
					llMessaggi.setVisibility(llMessaggi.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
					if (llMessaggi.getVisibility() == View.GONE)
						WynoteController.hideKeyboard(getMContext(), editText);

					break;
				case R.id.btnSendMessage:
					String message = editText.getText().toString().trim();
					// True while txtMessage is visible, that is, when DrawView has reported no
					// drawing through the callbacks set below.
					boolean drawEnabled = txtMessage.getVisibility() == View.VISIBLE;

					// Refuses a send with neither text nor drawing; the wording of the warning
					// depends on whether the Cameriere may write free text.
					if (StringUtils.isEmpty(message) && drawEnabled) {
						if (cameriere.getMessaggiPersonalizzati())
							MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Inserire un messaggio o effettuare un disegno", null);
						else
							MessageController.generateMessage(getMContext(), cameriere, DialogType.WARNING, "Selezionare un messaggio dalla lista o effettuare un disegno", null);
						return;
					}

					// Any '-' in the text is refused, including one inside a stored message picked
					// from the list.
					if(message.contains("-")){
						MessageController.generateMessage(getMContext(), cameriere, DialogType.INFO, "Non è possibile utilizzare il carattere speciale '-'", null);
						return;
					}

					// -1 is passed on when there is no sala or tavolo.
					int idSala = -1;
					if (sala != null)
						idSala = sala.getId();

					int idTavolo = -1;
					if (tavolo != null)
						idTavolo = tavolo.getId();

					// The bitmap is taken only when a drawing exists; otherwise null goes on, and
					// MessageStampantiDialog then adds no image to the request.
					drawBitmap = drawEnabled ? null : drawView.save();

					// This dialog closes before the printer dialog opens, so from here on the text
					// and bitmap live only in msd.
					dismiss();

					final MessageStampantiDialog msd = new MessageStampantiDialog(getMContext(), message, drawBitmap, cameriere, idSala, idTavolo);
					msd.show();
					break;
			}
		};


		buttonSendMessage.setOnClickListener(onClickListener);
		closeDialog.setOnClickListener(onClickListener);
		btShowMessaggi.setOnClickListener(onClickListener);
		findViewById(R.id.btDown).setOnClickListener(onClickListener);
		findViewById(R.id.btUp).setOnClickListener(onClickListener);

		findViewById(R.id.btDown).setOnTouchListener(stateER);
		findViewById(R.id.btUp).setOnTouchListener(stateER);

		btClear.setOnClickListener(onClickListener);

		// A Cameriere without personalised messages cannot type into or focus the field.
		if(!cameriere.getMessaggiPersonalizzati()){
			editText.setEnabled(false);
			editText.setFocusable(false);
		}

		// The message panel starts hidden; btMessaggi toggles it.
		llMessaggi.setVisibility(View.GONE);

		// Runs after the first layout pass, when llDraw has measured sizes. It sizes drawView to
		// llDraw, calls init once with that size and sets stroke width 8. Later resizes go through
		// reInit instead.
		drawView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// now, size the drawing view to the available drawing area
				drawView.setLayoutParams(new LinearLayout.LayoutParams(llDraw.getMeasuredWidth(), llDraw.getMeasuredHeight()));
				// important! remove the listener now
				drawView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int width = llDraw.getMeasuredWidth();
				int height = llDraw.getMeasuredHeight();
				drawView.init(height, width);
				drawView.setStrokeWidth(8);
			}
		});

		// The first stroke hides txtMessage and removing the drawing shows it again; the send
		// button reads this state.
		drawView.setTouchableView(new DrawView.DrawableView() {
			@Override
			public void onAddDraw() {
				txtMessage.setVisibility(View.GONE);
			}

			@Override
			public void onRemoveDraw() {
				txtMessage.setVisibility(View.VISIBLE);
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// btMessaggi shows as activated whenever the field holds non-blank text; text such
				// as two spaces leaves it off.
				btShowMessaggi.setActivated(!editText.getText().toString().trim().isEmpty());
			}
		});

		// Started after every listener is in place; its onPostExecute attaches the suggestion
		// adapter to editText.
		CommentiLoader commentiLoader = new CommentiLoader(getMContext());
		commentiLoader.execute();
	}

	@Override
	protected void bindView() {
		buttonSendMessage = findViewById(R.id.btnSendMessage);
		drawView = findViewById(R.id.drawView);
		closeDialog = findViewById(R.id.messaggiAnnulla);
		btShowMessaggi = findViewById(R.id.btMessaggi);
		llDraw = findViewById(R.id.llDraw);
		editText = findViewById(R.id.editText);
		btClear = findViewById(R.id.btElimina);
		llMessaggi = findViewById(R.id.llMessaggio);
		scrollView = findViewById(R.id.scrollView);
		txtMessage = findViewById(R.id.txtMessage);
	}

	/**
	 * Sets FLAG_FULLSCREEN on the dialog window; any exception is only logged, so the dialog still
	 * opens.
	 */
	protected void hideNavigationBar() {
		try {
			getWindow();
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			DebugLogger.getInstance().writeException(e);
		}
	}

	/**
	 * Shows a progress dialog, loads all stored messages from DBHandler in the background, and
	 * fills the autocomplete list from them.
	 */
	private class CommentiLoader extends AsyncTask<Void, Boolean, Boolean> {
		private CustomProgressDialog pd;
		private final Context mContext;

		public CommentiLoader(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(mContext);
			pd.setTitle("Attendere");
			pd.setMessage("Caricamento messaggi in corso...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// If getAllMessages throws, messaggi keeps its previous value, so the result
				// reports failure only when that value is null.
				messaggi = dbHandler.getAllMessages();
			} catch (Exception e) {
				DebugLogger.getInstance().writeException(e);
			}
			return messaggi != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd.isShowing())
				pd.dismiss();
			// On failure, the callback of the error message dismisses the whole MessageDialog.
			if (!result)
				MessageController.generateMessage(mContext, cameriere, DialogType.ERROR, "Si è verificato un errore durante il caricamento dei messaggi.Riprovare.", v -> dismiss());
			else {
				// tmp is sized for every message, but only non-empty descriptions are packed in.
				// For example, descriptions "a", "" and "c" give tmp {a, c, null} and count 2.
				String [] tmp = new String[messaggi.size()];
				int count = 0;
				for (Messaggio m : messaggi) {
					if (!StringUtils.isEmpty(m.getDescrizione()))
						tmp[count++] = m.getDescrizione();
				}
				// only the filled slots, so the adapter never gets null entries
				editText.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, Arrays.copyOf(tmp, count)));
				// Suggestions appear after one typed character, and a click on the field opens the
				// full list.
				editText.setThreshold(1);
				editText.setOnClickListener(v -> editText.showDropDown());
			}
		}
	}
}

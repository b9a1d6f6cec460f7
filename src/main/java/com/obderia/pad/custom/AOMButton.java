package com.obderia.pad.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obderia.wecontacts.R;
import com.obderia.aom.define.AOMButtonType;
import com.obderia.aom.define.AOMState;
import com.obderia.aom.util.DisplayUtil;

/**
 * AOM 버튼 클래스
 */
public class AOMButton extends Button {

	private float iconOffsetY; 		// 아이콘 위치 조정값 (픽셀)
	private float iconMarginX; 		// 아이콘 위치 조정값 (픽셀)
	private float mainIconWidth; 	// 메인 아이콘 너비 (픽셀)
	private float mainIconHeight; 	// 메인 아이콘 높이 (픽셀)
	private float subIconWidth; 	// 서브 아이콘 너비 (픽셀)
	private float subIconHeight; 	// 서브 아이콘 높이 (픽셀)

	/**
	 * All icon sizes are 24dp. dipToPixel converts them per state in refreshIcons.
	 */
	private static final float iconSizeSelected = 24;
	private static final float iconSizeNormal = 24;
	private static final float iconSizeAdd = 24;
	/** 편집 모드 아이템의 아이콘 크기 (dp) */
	private static final float iconSizeEdit = 24;
	/** 삭제 모드 아이템의 아이콘 크기 (dp) */
	private static final float iconSizeDelete = 24;
	/** 체크 아이템의 아이콘 크기 (dp) */
	private static final float iconSizeCheck = 24;

	/** 텍스트 크기 (픽셀) */
	private float textSize;
	private float textLeft; // 텍스트 왼쪽 여백 (픽셀)
	private float textRight; // 텍스트 오른쪽 여백 (픽셀)

	// 모든 버튼이 공유하는 아이콘 비트맵
	private static Bitmap leftAddMainIcon;
	private static Bitmap leftAddPressedIcon;
	private static Bitmap leftNormalMainIcon;
	private static Bitmap leftNormalPressedIcon;
	private static Bitmap rightAddMainIcon;
	private static Bitmap rightAddPressedIcon;
	private static Bitmap rightNormalMainIcon;
	private static Bitmap rightNormalPressedIcon;
	private static Bitmap blinkOffIcon;
	private static Bitmap ledIcon0;
	private static Bitmap ledIcon1;
	private static Bitmap ledIcon2;
	private static Bitmap addIcon;
	private static Bitmap addPressedIcon;
	private static Bitmap editIcon;
	private static Bitmap editPressedIcon;
	private static Bitmap deleteIcon;
	private static Bitmap deletePressedIcon;

	// 아이콘 리소스 ID
	static private final int leftAddMainIconId = R.drawable.main_add_left_icon;
	static private final int leftAddPressedIconId = R.drawable.pressed_add_left_icon;
	static private final int leftNormalMainIconId = R.drawable.main_normal_left_icon;
	static private final int leftNormalPressedIconId = R.drawable.pressed_normal_left_icon;
	static private final int rightAddMainIconId = R.drawable.main_add_right_icon;
	static private final int rightAddPressedIconId = R.drawable.pressed_add_right_icon;
	static private final int rightNormalMainIconId = R.drawable.main_normal_right_icon;
	static private final int rightNormalPressedIconId = R.drawable.pressed_normal_right_icon;
	static private final int blinkOffIconId = R.drawable.blinkoff_normal_icon;
	static private final int ledIcon0Id = R.drawable.led_0_normal_icon;								// LED 0 Icon
	static private final int ledIcon1Id = R.drawable.led_1_normal_icon;								// LED 1 Icon
	static private final int ledIcon2Id = R.drawable.led_2_normal_icon;								// LED 2 Icon
	static private final int addIconId = R.drawable.add_normal_icon;
	static private final int addPressedIconId = R.drawable.add_pressed_icon;
	static private final int editIconId = R.drawable.edit_normal_icon;
	static private final int editPressedIconId = R.drawable.edit_pressed_icon; 						// 편집 모드 아이템의 활성화 아이콘 리소스 ID
	static private final int deleteIconId = R.drawable.delete_normal_icon;
	static private final int deletePressedIconId = R.drawable.delete_pressed_icon; 					// 삭제 모드 아이템의 활성화 아이콘 리소스 ID

	private int ledIconIndex;
	private Thread blinkThread;
	private Runnable blinkRunnable = new BlinkRunnable(this);  										// 점멸 루틴

	// 빈 버튼인 경우를 의미하는 값
	private boolean 						isEmptyButton; 			// 빈 버튼인 경우 / 비빈 버튼인 경우
	// 상태 관련 인스턴스 변수
	private AOMButtonType buttonType; 	// AOM 버튼 타입 (Left, Right)
  private AOMState 							state; 							// AOM 버튼 상태 (Normal, Add, Edit, Delete, Disable)
	private boolean 							isChecked; 					// 삭제 모드인 경우 현재 체크 되었는지 여부

	// Drawable 관련 인스턴스 변수
	private Bitmap mainIcon; 									// 메인 아이콘 비트맵
	private Bitmap pressedIcon; 							// 눌림 아이콘 비트맵
	private Bitmap stateIcon; 								// 상태 아이콘 비트맵
	private Bitmap subIcon; 									// 서브 아이콘 비트맵

	private TextPaint textPaint; 							// 텍스트 관련 그리기 오브젝트

	/** 메인 아이콘 원소 비트맵 소스 직사각형 */
	private Rect mainIconSrcRect = null;
	/** 눌림 아이콘 원소 비트맵 소스 직사각형 */
	private Rect pressedIconSrcRect = null;
	/** 상태 아이콘 원소 비트맵 소스 직사각형 */
	private Rect stateIconSrcRect = null;
	/** 하위 아이콘 원소 비트맵 소스 직사각형 */
	private Rect subIconSrcRect = null;

	private void initResources() {
		// Width 0 with weight 1 gives every button an equal share of the LinearLayout's width.
		LinearLayout.LayoutParams layoutParamInstance = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		this.setLayoutParams(layoutParamInstance);

		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		// 비트맵 디코딩 옵션 설정
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off, BitmapFactory does not rescale for density, so each bitmap keeps the
		// pixel size of its resource file.
		options.inScaled = false;
		options.inDensity = densityDpi;

		// These defaults do not call refreshIcons, so mainIcon, stateIcon and subIcon stay null
		// until setAOMState, setButtonType or setLedIcon runs. Until then, onDraw paints only the
		// background and the text.
		buttonType = AOMButtonType.LeftButton;
		state = AOMState.Normal;

		// 버튼 아이콘 비트맵 디코딩 (이미 디코딩된 비트맵은 재사용)
		leftAddMainIcon = loadBitmap(leftAddMainIcon, leftAddMainIconId, options);
		leftAddPressedIcon = loadBitmap(leftAddPressedIcon, leftAddPressedIconId, options);
		leftNormalMainIcon = loadBitmap(leftNormalMainIcon, leftNormalMainIconId, options);
		leftNormalPressedIcon = loadBitmap(leftNormalPressedIcon, leftNormalPressedIconId, options);
		rightAddMainIcon = loadBitmap(rightAddMainIcon, rightAddMainIconId, options);
		rightAddPressedIcon = loadBitmap(rightAddPressedIcon, rightAddPressedIconId, options);
		rightNormalMainIcon = loadBitmap(rightNormalMainIcon, rightNormalMainIconId, options);
		rightNormalPressedIcon = loadBitmap(rightNormalPressedIcon, rightNormalPressedIconId, options);
		blinkOffIcon = loadBitmap(blinkOffIcon, blinkOffIconId, options);
		ledIcon0 = loadBitmap(ledIcon0, ledIcon0Id, options);
		ledIcon1 = loadBitmap(ledIcon1, ledIcon1Id, options);
		ledIcon2 = loadBitmap(ledIcon2, ledIcon2Id, options);
		addIcon = loadBitmap(addIcon, addIconId, options);
		addPressedIcon = loadBitmap(addPressedIcon, addPressedIconId, options);
		editIcon = loadBitmap(editIcon, editIconId, options);
		editPressedIcon = loadBitmap(editPressedIcon, editPressedIconId, options);
		deleteIcon = loadBitmap(deleteIcon, deleteIconId, options);
		deletePressedIcon = loadBitmap(deletePressedIcon, deletePressedIconId, options);

		Context context = getContext();
		// 텍스트 크기 설정
		textSize = DisplayUtil.dipToPixel(context, textSizeDp_);
		if(textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
		}

		// 터치 이벤트 처리 할 액션 초기화
		touchAction = -1;

		iconOffsetY = DisplayUtil.dipToPixel(context, iconOffsetYDp_);
		iconMarginX = DisplayUtil.dipToPixel(context, iconMarginDp_);

		// 텍스트 여백 설정
		textLeft = DisplayUtil.dipToPixel(context, textLeftMarginDp_);
		textRight = DisplayUtil.dipToPixel(context, textRightMarginDp_);

		// 리소스에서 폰트색 설정: Normal State 설정
		textPaint.setColor(this.getResources().getColor(R.color.aom_keypad_circle_normal));

	}

	/**
	 * All buttons share these static bitmaps. Only the first button built decodes each resource,
	 * and later buttons reuse the cached bitmap.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap loadBitmap(Bitmap bitmap, int resourceId, BitmapFactory.Options options) {
		if (bitmap != null){
			return bitmap;
		}
		return BitmapFactory.decodeResource(getResources(), resourceId, options);
	}

	public AOMButton(Context context) {
		super(context);
		initResources();
	}

	private static final float textSizeDp_ = 17.5f;	// 텍스트 크기 (dp)
	private static final float textLeftMarginDp_ = 32.0f;
	private static final float textRightMarginDp_ = 60.0f;
	private static final float iconOffsetYDp_ = -2.0f;	// 아이콘 위치 조정값 (dp)
	private static final float iconMarginDp_ = 20.0f;
	private static final float deleteCheckGapDp_ = 3.0f;								// 삭제/체크 아이콘 사이 간격 (dp)

	/** FAST BLINK 속도 (ms) */
	private static final int  fastBlinkInterval = 500;
	/** SLOW BLINK 속도 (ms) */
	private static final int  slowBlinkInterval = 1000;
	/** BLINK 켜짐 상태 변수 */
	boolean blinkOn = true;
	boolean blinkStopped = false;
	/** BLINK interval 변수 */
	int blinkInterval = 0;

	/**
	 * Starts at -1, which matches no MotionEvent action, so drawing uses the unpressed icons until
	 * the first touch.
	 */
	private int touchAction; ///< Touch event가 처리되어야 할 Action


	/**
	 * 버튼 리소스 설정.
	 */
	private void refreshIcons() {

		// 빈 버튼이면 리턴
		if(isEmptyButton) {
			// While the button is empty, icons, sizes and text colour keep whatever they were
			// before.
			return;
		}
		Context context = getContext();

		// 버튼 상태에 따라 메인 아이콘 리소스 설정
		if(state == AOMState.Add || state == AOMState.Disable) { // Add 모드, Disable 모드 일 때

			// Disable shows the same artwork as Add. If buttonType is neither value, the previous
			// main and pressed icons stay.
			if(buttonType == AOMButtonType.LeftButton) {
				this.mainIcon = leftAddMainIcon;
				this.pressedIcon = leftAddPressedIcon;
			} else if(buttonType == AOMButtonType.RightButton) {
				this.mainIcon = rightAddMainIcon;
				this.pressedIcon = rightAddPressedIcon;
			}

		} else {
			// Add 모드가 아닌 경우

			if(buttonType == AOMButtonType.LeftButton) {
				this.mainIcon = leftNormalMainIcon;
				this.pressedIcon = leftNormalPressedIcon;
			} else if(buttonType == AOMButtonType.RightButton) {
				this.mainIcon = rightNormalMainIcon;
				this.pressedIcon = rightNormalPressedIcon;
			}
		}

		// 아이콘 원소 직사각형 만들기
		if(mainIcon != null) {
			// Source rectangles cover the whole bitmap and are rebuilt only when the icon is
			// non-null.
			mainIconSrcRect = new Rect(0, 0, mainIcon.getWidth(), mainIcon.getHeight());
		}

		if(pressedIcon != null) {
			pressedIconSrcRect = new Rect(0, 0, pressedIcon.getWidth(), pressedIcon.getHeight());
		}

		// 텍스트 폰트색 Normal 로 설정
		textPaint.setColor(this.getResources().getColor(R.color.aom_keypad_circle_normal));

		// 버튼 상태 값에 따라 적절한 LED/버튼기능 아이콘을 결정해 메인이 아닌 아이콘(stateIcon, subIcon) 리소스 결정
		switch(this.state) {
		// ledIconIndex must be 0, 1 or 2. Any other value hides the LED icon. The same bitmap
		// serves as the state icon and the sub icon.
		case Normal:
			// LED Icon
			if(ledIconIndex == 0) {
				this.stateIcon = ledIcon0;
				this.subIcon = ledIcon0;
			} else if(ledIconIndex == 1) {
				this.stateIcon = ledIcon1;
				this.subIcon = ledIcon1;
			} else if(ledIconIndex == 2) {
				this.stateIcon = ledIcon2;
				this.subIcon = ledIcon2;
			} else {
				// 예외상황. 널로 설정.
				this.stateIcon = null;
				this.subIcon = null;
			}

			// Normal 모드일 때 아이콘 크기 DPI 에서 PIXEL 크기로 변환
			mainIconWidth = DisplayUtil.dipToPixel(context, iconSizeNormal);
			mainIconHeight = DisplayUtil.dipToPixel(context, iconSizeNormal);
			subIconWidth = DisplayUtil.dipToPixel(context, iconSizeNormal);
			subIconHeight = DisplayUtil.dipToPixel(context, iconSizeNormal);
			break;

		// Add also switches the text to its own colour, overriding the normal colour set just
		// above.
		case Add:
			textPaint.setColor(this.getResources().getColor(R.color.aom_keypad_circle_add));
			this.stateIcon = addIcon;
			this.subIcon = addPressedIcon;

			// Add 모드일 때 아이콘 크기 DPI 에서 PIXEL 크기로 변환
			mainIconWidth = DisplayUtil.dipToPixel(context, iconSizeAdd);
			mainIconHeight = DisplayUtil.dipToPixel(context, iconSizeAdd);
			subIconWidth = DisplayUtil.dipToPixel(context, iconSizeAdd);
			subIconHeight = DisplayUtil.dipToPixel(context, iconSizeAdd);
			break;

		case Edit:
			this.stateIcon = editIcon;
			this.subIcon = editPressedIcon;

			// Edit 모드일 때 아이콘 크기 DPI 에서 PIXEL 크기로 변환
			mainIconWidth = DisplayUtil.dipToPixel(context, iconSizeEdit);
			mainIconHeight = DisplayUtil.dipToPixel(context, iconSizeEdit);
			subIconWidth = DisplayUtil.dipToPixel(context, iconSizeEdit);
			subIconHeight = DisplayUtil.dipToPixel(context, iconSizeEdit);
			break;

		case Delete:
			this.stateIcon = deleteIcon;
			this.subIcon = deletePressedIcon;

			// Delete 모드일 때 아이콘 크기 DPI 에서 PIXEL 크기로 변환
			mainIconWidth = DisplayUtil.dipToPixel(context, iconSizeDelete);
			mainIconHeight = DisplayUtil.dipToPixel(context, iconSizeDelete);
			subIconWidth = DisplayUtil.dipToPixel(context, iconSizeDelete);
			subIconHeight = DisplayUtil.dipToPixel(context, iconSizeDelete);
			break;

		// Zero sizes collapse the icon rectangles, so nothing visible is drawn on the right.
		case Disable:
			this.stateIcon = null;
			this.subIcon = null;

			// Disable 모드일 때는 아이콘 크기 0
			mainIconWidth = 0.0f;
			mainIconHeight = 0.0f;
			subIconWidth = 0.0f;
			subIconHeight = 0.0f;
			break;

		default:
			break;
		}

		// 아이콘 원소 직사각형 만들기
		if(stateIcon != null) {
			stateIconSrcRect = new Rect(0, 0, stateIcon.getWidth(), stateIcon.getHeight());
		}

		if(subIcon != null) {
			subIconSrcRect = new Rect(0, 0, subIcon.getWidth(), subIcon.getHeight());
		}

		return ;
	}

	/**
	 * 버튼 상태 반환.
	 */
	public AOMState getAOMState() {
		return state;
	}

	public boolean isChecked() {
		return isChecked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background fill is drawn after super.onDraw and covers the whole canvas, so whatever
		// Button draws itself, including its own text, is hidden. That is why the icons and the
		// text are drawn by hand below.
		super.onDraw(canvas);
		// 배경
		canvas.drawColor(getResources().getColor(R.color.aom_keypad_bg));
		// 빈 버튼 여부 확인
		if(isEmptyButton) {
			return;
		}

		// 메인 아이콘 그리기
		drawMainIcon(canvas);

		// 하위 아이콘 그리기 (상태가 normal 이면 blink icon, 아니면 state icon)
		// 상태 아이콘은 LED 아이콘임
		if (state != AOMState.Normal) {
			drawStateIcon(canvas);
		} else {
			// blink icon draw
			drawBlinkIcon(canvas);
		}

		// 텍스트 그리기
		drawText(canvas);
	}

	private void drawMainIcon(Canvas canvas) {
		// The main icon is stretched to the full view bounds.
		Rect dstRect = new Rect(0, 0, getWidth(), getHeight());

		// 메인 아이콘 그리기
		if(state != AOMState.Disable) {
			// Both DOWN and MOVE show the pressed art. In Disable, the main icon shows whatever
			// the touch state is.
			switch(touchAction) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: // MOVE 일때도 눌림상태로 표시한다.
				// 눌렸을 때 보여지는 아이콘 표시
				if(pressedIcon != null && pressedIconSrcRect != null) {
					canvas.drawBitmap(pressedIcon, pressedIconSrcRect, dstRect, null);
				}
				break;

			default:
				// 눌리지 않았을 때 보여지는 아이콘 표시
				if(mainIcon != null && mainIconSrcRect != null) {
					canvas.drawBitmap(mainIcon, mainIconSrcRect, dstRect, null);
				}
				break;
			}
		} else {
			// 비활성화 상태일 때는 눌림/ 안눌림과 상관없이 일반 이미지로 표시된다.
			if(mainIcon != null && mainIconSrcRect != null) {
				canvas.drawBitmap(mainIcon, mainIconSrcRect, dstRect, null);
			}
		}

		return ;
	}

	private void drawStateIcon(Canvas canvas) {
		Context context = getContext();
		RectF stateIconRectF = new RectF(); 		// 상태 아이콘 영역
		RectF subIconRectF = new RectF(); 		// 서브 아이콘 영역

		switch(buttonType) {
		case LeftButton:
			// AOM 버튼 우측 상태/보조 아이콘 원소 화면상 직사각형
			stateIconRectF.left = getWidth() - mainIconWidth - iconMarginX;
			stateIconRectF.right = stateIconRectF.left + mainIconWidth;
			stateIconRectF.top = (getHeight() - mainIconHeight) / 2f + iconOffsetY;
			stateIconRectF.bottom = stateIconRectF.top + mainIconHeight;

			subIconRectF.left = getWidth() - subIconWidth - iconMarginX;
			subIconRectF.right = subIconRectF.left + subIconWidth;
			subIconRectF.top = (getHeight() - subIconHeight) / 2f + iconOffsetY;
			subIconRectF.bottom = subIconRectF.top + subIconHeight;
			break;

		case RightButton:
			// AOM 버튼 우측 상태/보조 아이콘 원소 화면상 직사각형
			stateIconRectF.left = getWidth() - mainIconWidth - iconMarginX;
			stateIconRectF.right = stateIconRectF.left + mainIconWidth;
			stateIconRectF.top = (getHeight() - mainIconHeight) / 2f + iconOffsetY;
			stateIconRectF.bottom = stateIconRectF.top + mainIconHeight;

			subIconRectF.left = getWidth() - subIconWidth - iconMarginX;
			subIconRectF.right = subIconRectF.left + subIconWidth;
			subIconRectF.top = (getHeight() - subIconHeight) / 2f + iconOffsetY;
			subIconRectF.bottom = subIconRectF.top + subIconHeight;
			break;

		default:
			break;
		}

		// 터치상태 처리하여 상태/보조 아이콘 표시
		switch(touchAction) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// In Delete mode a press shows the plain delete icon (stateIcon), not the pressed one.
			// subIcon is kept for the check overlay below.
			if(state == AOMState.Delete) { 						// Delete 모드일 때는
				if(stateIcon != null && stateIconSrcRect != null) {
					canvas.drawBitmap(stateIcon, stateIconSrcRect, stateIconRectF, null);
				}
			} else { 															// Delete 모드가 아닌 다른 모드일 때는
				if(subIcon != null && subIconSrcRect != null) {
					canvas.drawBitmap(subIcon, subIconSrcRect, subIconRectF, null);
				}
			}
			break;

		default:
			if(stateIcon != null && stateIconSrcRect != null) {
				canvas.drawBitmap(stateIcon, stateIconSrcRect, stateIconRectF, null);
			}
			break;
		}

		// Delete 모드이며 체크된 상태일 경우 체크모드 아이템을 그린다.
		if(state == AOMState.Delete && isChecked && subIcon != null && subIconSrcRect != null) {
			// The checked overlay is the pressed delete icon, drawn 3dp to the right of the state
			// icon and aligned to its top (6px at density 2).
			subIconRectF.left = DisplayUtil.dipToPixel(context, deleteCheckGapDp_) + stateIconRectF.left;
			subIconRectF.right = subIconRectF.left + subIconWidth;
			subIconRectF.top = stateIconRectF.top;
			subIconRectF.bottom = subIconRectF.top + subIconHeight;
			canvas.drawBitmap(subIcon, subIconSrcRect, subIconRectF, null);
		}
	}

	private void drawBlinkIcon(Canvas canvas) {
		RectF stateIconRectF = new RectF(); 		// 상태 아이콘 영역
		RectF subIconRectF = new RectF(); 		// 서브 아이콘 영역

		switch(buttonType) {
		case LeftButton:
			// AOM 버튼 우측 상태/보조 아이콘 원소 화면상 직사각형
			stateIconRectF.left = getWidth() - mainIconWidth - iconMarginX;
			stateIconRectF.right = stateIconRectF.left + mainIconWidth;
			stateIconRectF.top = (getHeight() - mainIconHeight) / 2f + iconOffsetY;
			stateIconRectF.bottom = stateIconRectF.top + mainIconHeight;

			subIconRectF.left = getWidth() - subIconWidth - iconMarginX;
			subIconRectF.right = subIconRectF.left + subIconWidth;
			subIconRectF.top = (getHeight() - subIconHeight) / 2f + iconOffsetY;
			subIconRectF.bottom = subIconRectF.top + subIconHeight;
			break;

		case RightButton:
			// AOM 버튼 우측 상태/보조 아이콘 원소 화면상 직사각형
			stateIconRectF.left = getWidth() - mainIconWidth - iconMarginX;
			stateIconRectF.right = stateIconRectF.left + mainIconWidth;
			stateIconRectF.top = (getHeight() - mainIconHeight) / 2f + iconOffsetY;
			stateIconRectF.bottom = stateIconRectF.top + mainIconHeight;

			subIconRectF.left = getWidth() - subIconWidth - iconMarginX;
			subIconRectF.right = subIconRectF.left + subIconWidth;
			subIconRectF.top = (getHeight() - subIconHeight) / 2f + iconOffsetY;
			subIconRectF.bottom = subIconRectF.top + subIconHeight;
			break;

		default:
			break;
		}

		if(blinkOn) {
			if (stateIcon != null && stateIconSrcRect != null)
				canvas.drawBitmap(stateIcon, stateIconSrcRect, stateIconRectF, null);
		}
		else {
			// The blink-off bitmap is drawn with the LED bitmap's source rectangle, so its crop
			// follows the LED icon's size.
			canvas.drawBitmap(blinkOffIcon, stateIconSrcRect, stateIconRectF, null);
		}

		return ;
	}

	private void drawText(Canvas canvas) {
		// AOM 버튼 텍스트 영역
		float horizontalOffset;
		float verticalOffset;

		// 텍스트 영역 그리기
		if (textPaint != null){
			textPaint.setTextSize(textSize);
			// 화면에 출력해야 할 텍스트 생성
			String text = null;
			float textHeight = 0;
			if (!TextUtils.isEmpty(this.getText()))
			{
				String source = this.getText().toString();
				float width = this.getWidth() - textLeft - textRight;
				// The available width is the view width minus 32dp on the left and 60dp on the
				// right; at density 2 a 300px button leaves 300 - 64 - 120 = 116px. The 60dp keeps
				// the text clear of the right-side icon.
				text  = TextUtils.ellipsize(source, textPaint, width, TextUtils.TruncateAt.END).toString();
				textHeight = textPaint.ascent() + textPaint.descent();
			}
			horizontalOffset = textLeft;
			// ascent is negative, so ascent + descent is usually negative, and this baseline
			// centres the glyphs vertically. For example, with height 100, ascent -30 and descent
			// 8 the sum is -22, so the baseline is 61 and the glyph centre is 61 - 11 = 50.
			verticalOffset = (getHeight()- textHeight)/2;

			if (!TextUtils.isEmpty(text))
				canvas.drawText(text, horizontalOffset, verticalOffset, textPaint);
		}
		return ;
	}


	/**
	 * Touch event 처리. 터치 액션에 따라 텍스트 색을 바꾼다.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Empty buttons swallow every touch without calling super, so no click reaches their
		// listeners.
		if(isEmptyButton) {
			return true;
		}

		// touchAction 변수에 현재 받은 매개변수 event의 액션 종류 셋팅.
		touchAction = event.getAction();

		// getAction() is not masked, so pointer down and up events, which carry index bits, land
		// in the default branch.
		switch(touchAction) {

		case android.view.MotionEvent.ACTION_DOWN: // 먼저 눌리면 버튼의 텍스트를 눌림 색으로 변경한다.
			if(state == AOMState.Add) { // Add 모드일 때는 Add 모드용 눌림 색을 사용한다.
				// 눌렸을 때
				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_add_pressed));
			} else {
				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_pressed));
			}
			invalidate(); // draw() 를 그리도록 요청.
			break;

		case android.view.MotionEvent.ACTION_UP:
			if(state == AOMState.Add) {

				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_add));
			} else {

				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_normal));
			}

			invalidate(); // draw() 를 다시 그리도록 요청.
			break;

		// Unlike DOWN and UP, this branch does not invalidate, so the colour change shows at the
		// next redraw.
		case android.view.MotionEvent.ACTION_MOVE:
			// 눌린 상태와 같은 것으로 본다.
			if(state == AOMState.Add) {
				// 눌렸을 때
				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_add_pressed));
			} else {
				// 눌렸을 때
				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_pressed));
			}
			break;

		default: // ACTION_CANCEL 등은 눌리지 않은 상태로 본다.
			if(state == AOMState.Add) {
				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_add));
			} else {
				textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_normal));
			}
			break;
		}

		// super.onTouchEvent still runs for click and press handling. Returning true keeps the
		// rest of the gesture coming to this view.
		super.onTouchEvent(event);
		return true;
	}
	/**
	 * 외부에서 버튼의 포커스를 릴리즈한다.
	 */
	public void releaseFocus(){
		// Setting ACTION_UP makes the next draw use the unpressed icons, as if the finger had
		// lifted.
		touchAction = MotionEvent.ACTION_UP;
		if(state == AOMState.Add) {
			textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_add));
		} else {
			textPaint.setColor(getResources().getColor(R.color.aom_keypad_circle_normal));
		}

		invalidate(); // draw() 를 다시 그리도록 요청.
	}

	public void setAOMState(AOMState state) {
		// refreshIcons also resets the text colour to the normal colour, or the Add colour in Add
		// mode. isChecked is left as it was.
		this.state = state;
		refreshIcons();
	}

	public void setButtonType(AOMButtonType buttonType) {
		this.buttonType = buttonType;
		refreshIcons();
	}

	public void setChecked(boolean isChecked) {
		// Outside Delete mode the call is ignored and no redraw is requested.
		if(this.state == AOMState.Delete) {
			this.isChecked = isChecked;
		} else {
			return;
		}
		invalidate();
	}

	public void setEmptyButton() {
		setEmptyButton(true);
		invalidate();
	}

	public void setEmptyButton(boolean isEmpty) {
		// No redraw is requested here. The caller must invalidate for the change to show.
		this.isEmptyButton = isEmpty;
	}

	/**
	 * stateInfo 값에 따라 버튼의 LED상태를 결정.
	 *
	 * @param stateInfo String
	 */
	public void setStateInfo(String stateInfo) {
		// Only "ON", "OFF", "FAST_BLK" and "SLOW_BLK" have an effect; any other string, or null,
		// changes nothing. ON and OFF set blinkInterval to 1 with blinkStopped true. The blink modes
		// set 500 or 1000 ms with blinkStopped false.
		if(TextUtils.equals(stateInfo, "ON")) {
			blinkInterval = 1;
			blinkStopped = true;
			blinkOn = true;
			invalidate();
		}
		else if(TextUtils.equals(stateInfo, "OFF")) {
			blinkInterval = 1;
			blinkStopped = true;
			blinkOn = false;
			invalidate();
		}
		else if(TextUtils.equals(stateInfo, "FAST_BLK")) {
			blinkInterval = fastBlinkInterval;
			blinkOn = true;
			blinkStopped = false;

			// A new blink thread starts only when none is alive, so repeated calls do not stack
			// threads. A running thread just picks up the new interval.
			if(blinkThread == null || !blinkThread.isAlive()) {
				blinkThread = new Thread(blinkRunnable);
				blinkThread.start();
			}
		}
		else if(TextUtils.equals(stateInfo, "SLOW_BLK")) {
			blinkInterval = slowBlinkInterval;
			blinkOn = true;

			blinkStopped = false;
			if(blinkThread == null || !blinkThread.isAlive()) {
				blinkThread = new Thread(blinkRunnable);
				blinkThread.start();
			}
		}
	}

	public void setLedIcon(int no) {
		// Values outside 0 to 2 hide the LED icon in Normal state.
		ledIconIndex = no;
		refreshIcons();
	}
}

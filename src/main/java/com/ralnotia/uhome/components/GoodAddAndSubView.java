/*
 * A quantity stepper: plus and minus image buttons around a text count, kept between lowlimit
 * (default 1) and stocknum (default 9999). Each button switches between a "hover" and a "normal"
 * image to show whether another step that way is possible. A click changes num and the text, then
 * calls OnNumChangeListener with TYPE_ADD or TYPE_SUBTRACT and the count read back from the text.
 * setNum clamps a value set from outside, and setLowlimit resets the count to the new floor.
 */
package com.ralnotia.uhome.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.util.ToastUtils;

/**
 * 加减器拓展
 */
public class GoodAddAndSubView extends LinearLayout {
    /**
     * Sign values passed to the listener to tell an add from a subtract.
     */
    public static final int TYPE_ADD=1;

    public static final int TYPE_SUBTRACT=-1;
    /**
     * Working count used for the limit checks. The text view mirrors it, but getNum reads the text
     * rather than this field.
     */
    int  num;
    private ImageView addButton;
    private ImageView subButton;
    private TextView editText;
    /**
     * The initializer runs after super(), so getContext() is already valid; two of the
     * constructors then assign the same context they received.
     */
    private Context context = getContext();
    private OnNumChangeListener onNumChangeListener;
    public boolean isAutoChangeNum= true;
    /**
     * Upper limit. setStocknum neither clamps num nor updates the plus icon; that waits for the
     * next setNum call or click.
     */
    public int stocknum=9999;

    /**
     * When false, clicks away from the limits leave the count unchanged but still call the
     * listener with the unchanged value.
     */
    private boolean iscanadd=true;
    private int lowlimit=1;
    public GoodAddAndSubView(Context context) {
        super(context);
        this.context = context;
        num=1;
        control();
    }
    /**
     * The given count is stored without clamping and without being written to the text view; call
     * setNum to show it.
     */
    public GoodAddAndSubView(Context context,int num) {
        super(context);
        this.context = context;
        this.num = num;
        control();
    }
    public GoodAddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        num=1;
        control();
    }
    private void control() {
        initView();
        setViewListener();
    }


    private void initView() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.add_sub_view, null);
        addButton = (ImageView) view.findViewById(R.id.btn_add);
        subButton = (ImageView) view.findViewById(R.id.btn_sub);
        editText = (TextView) view.findViewById(R.id.num_text_id);
        addView(view);
    }

    public void setMiddleDistance(int distance){
        editText.setPadding(distance, 0, distance, 0);
    }
    /**
     * 设置加减器中间EditText中的数字
     *
     * @param num
     *            加减器中间EditText中的显示数字
     */
    public void setNum(int  num) {

        // Clamps to the floor first and then to the stock limit, so the stock limit wins if it is
        // below the floor. For example, with lowlimit 1 and stocknum 5: 0 becomes 1 (minus icon
        // normal), 8 becomes 5 (plus icon normal), and 3 stays 3 (both icons hover).
        if(num> lowlimit){
            this.num =num;
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_hover);
        }else{
            this.num = lowlimit;
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
        }
        if(this.num < stocknum){
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_hover);
        }else{
            this.num = stocknum;
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
        }
        editText.setText(String.valueOf(this.num));
    }


    /**
     * 获取中间文本框的数字
     *
     * @return 文本为空时返回0
     */
    public int getNum() {
        // Empty or blank text returns 0. Any other text goes through Integer.parseInt, which
        // throws NumberFormatException if it is not a whole number.
        return !TextUtils.isEmpty(editText.getText().toString().trim()) ? Integer
                .parseInt(editText.getText().toString()) : 0;
    }

    /**
     * 设置加按钮的响应图片
     *
     * @param addbtnDrawableId
     */
    public void setAddBtnBackgroudResource(int addbtnDrawableId) {
        addButton.setImageResource(addbtnDrawableId);
    }

    /**
     * 设置减按钮的响应图片
     *
     * @param subBtnDrawable
     *            R.drawable
     */
    public void setSubBtnBackgroudResource(int subBtnDrawable) {
        subButton.setImageResource(subBtnDrawable);
    }

    /**
     * 设置是否允许 加减器自动改变
     *
     * @param isAutoChangeNum
     *            是否允许 加减器自动改变 默认为true
     */
    public void setAutoChangeNumber(boolean isAutoChangeNum) {
        this.isAutoChangeNum = isAutoChangeNum;
    }

    /**
     * 设置两个按钮背景颜色
     *
     * @param addColor
     *            加按钮背景颜色
     * @param subColor
     *            减按钮背景颜色
     */
    public void setButtonBgColor(int addColor, int subColor) {
        addButton.setBackgroundColor(addColor);
        subButton.setBackgroundColor(subColor);
    }

    /**
     * 设置响应事件接口的方法
     *
     * @param onNumChangeListener
     *            事件接口
     */
    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }

    private void setViewListener() {
        addButton.setOnClickListener(new OnButtonClickListener());
        subButton.setOnClickListener(new OnButtonClickListener());
    }

    private class OnButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_add) {
                // At or above stock the count is not raised: a toast is shown, the plus icon turns
                // normal and the listener is not called.
                if(num>=stocknum){
                    setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
                    ToastUtils.showShort(context,"抱歉，商品库存不足!");
                }else{
                    if(iscanadd){
                        // For example, with num 4 and stock 5: num becomes 5, the minus icon turns
                        // hover, the plus icon turns normal, the text shows "5" and the listener
                        // gets (TYPE_ADD, 5).
                        num++;
                        if(num> lowlimit){
                            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_hover);
                        }
                        if(num>=stocknum){
                            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
                        }
                        editText.setText(String.valueOf(num));
                    }
                    if (onNumChangeListener!=null)
                        onNumChangeListener.onNumChange(GoodAddAndSubView.this,TYPE_ADD, getNum());
                }
            } else if (v.getId() == R.id.btn_sub) {
                // At or below the floor, only the minus icon is reset; the count stays the same
                // and the listener is not called.
                if(num<= lowlimit){
                    setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
                }else{
                    if(iscanadd){
                        // For example, with num 2 and lowlimit 1: num becomes 1, the plus icon
                        // turns hover, the minus icon turns normal and the listener gets
                        // (TYPE_SUBTRACT, 1).
                        num--;
                        if(num<stocknum){
                            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_hover);
                        }
                        if(num<= lowlimit){
                            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
                        }
                        editText.setText(String.valueOf(num));
                    }
                    if (onNumChangeListener!=null)
                        onNumChangeListener.onNumChange(GoodAddAndSubView.this, TYPE_SUBTRACT, getNum());
                }
            }
        }
    }


    /**
     * 加减操作后的回调接口
     */
    public interface OnNumChangeListener {

        /**
         *
         * @param view
         *            触发事件的加减器控件
         * @param addOrSubtract
         *            图标识别 是加操作还是减操作
         * @param num
         *            加或减的得到的实际的数字
         */
        public void onNumChange(View view, int addOrSubtract, int num);
    }

    public boolean isIscanadd() {
        return iscanadd;
    }

    public void setIscanadd(boolean iscanadd) {

        this.iscanadd = iscanadd;
    }

    public int getLowlimit() {
        return lowlimit;
    }

    /**
     * Discards the current count and resets num and the text to the new floor. The button icons
     * are not updated here.
     */
    public void setLowlimit(int lowlimit) {
        this.lowlimit = lowlimit;
        num=lowlimit;
        if(editText!=null)
            editText.setText(String.valueOf(lowlimit));
    }

    public int getStocknum() {
        return stocknum;
    }

    public void setStocknum(int stocknum) {
        this.stocknum = stocknum;
    }
}

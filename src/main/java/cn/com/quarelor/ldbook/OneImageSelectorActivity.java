package cn.com.quarelor.ldbook;

/**
 * The gallery picker limited to one picture (same extras and result as MultiImageSelectorActivity).
 */
public class OneImageSelectorActivity extends MultiImageSelectorActivity {
}

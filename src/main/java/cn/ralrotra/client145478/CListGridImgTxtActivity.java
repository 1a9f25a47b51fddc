package cn.ralrotra.client145478;

/**
 * CListActivity in its own layout, clistgridimgtxtactivity.
 */
public class CListGridImgTxtActivity extends CListActivity {
}

package cn.ralrotra.client145478;

/**
 * CListActivity in its own layout, clistgridactivity.
 */
public class CListGridActivity extends CListActivity {
}

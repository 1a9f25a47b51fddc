package cn.ralrotra.client145478;

/**
 * CListActivity in its own layout, clistfullactivity.
 */
public class CListFullActivity extends CListActivity {
}

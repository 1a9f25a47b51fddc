package cn.ralrotra.client145478;

/**
 * CListActivity in its own layout, clistgalleryactivity.
 */
public class CListGalleryActivity extends CListActivity {
}

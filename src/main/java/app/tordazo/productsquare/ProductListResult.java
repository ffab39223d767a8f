/*
 * Result of loading one product square tab. It holds either a page of items or an error code and
 * message, plus the key of the tab it belongs to.
 */
package app.tordazo.productsquare;

import app.tordazo.Result;
import app.tordazo.opus.manager.OpusItem;

import java.util.List;

public class ProductListResult extends Result<ProductListResult.ProductListPayload> {
    /**
     * Lets one observer shared by all tabs drop results for tabs other than the current one.
     */
    public final String tabKey;

    public ProductListResult(ProductListPayload payload, String tabKey) {
        super(payload);
        this.tabKey = tabKey;
    }

    public ProductListResult(int code, String msg, String tabKey) {
        super(code, msg);
        this.tabKey = tabKey;
    }

    public static class ProductListPayload {
        boolean loadMore;
        List<OpusItem> products;
        boolean fromCache;

        public ProductListPayload(boolean loadMore, List<OpusItem> opusItems, boolean fromCache) {
            this.loadMore = loadMore;
            this.products = opusItems;
            this.fromCache = fromCache;
        }
    }
}

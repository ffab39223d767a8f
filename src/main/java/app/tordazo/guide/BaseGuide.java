package app.tordazo.guide;

import com.binioter.guideview.b_2;
import com.binioter.guideview.d_2;

/**
 * 引导组件的基类，持有所属的引导对象
 */
public abstract class BaseGuide implements b_2 {
    /**
     * Null until setHost is called; subclasses read it in their OK click handlers.
     */
    protected d_2 host;

    public void setHost(d_2 host) {
        this.host = host;
    }
}

/*
 * Base for guide components; holds the Guide that subclasses' OK buttons dismiss, set through
 * setHost.
 */
package app.tordazo.guide;

import com.binioter.guideview.Component;
import com.binioter.guideview.Guide;

/**
 * 引导组件的基类，持有所属的引导对象
 */
public abstract class BaseGuide implements Component {
    protected Guide host;

    public void setHost(Guide host) {
        this.host = host;
    }
}

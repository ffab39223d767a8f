/*
 * Names one expandable section of the contact list with a title and its ContactItemBean items, and
 * treats two sections as equal when their titles match.
 */
package app.tordazo.im.contact;

import com.tencent.qcloud.tim.uikit.component.expandable.models.ExpandableGroup;

import java.util.List;

public class TordazoRelationBean extends ExpandableGroup<ContactItemBean> {

    public TordazoRelationBean(String type, List<ContactItemBean> relation) {
        super(type, relation);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TordazoRelationBean)) {
            return false;
        }

        TordazoRelationBean other = (TordazoRelationBean) obj;
        // Items are not compared, so two sections with the same title but different lists count as
        // equal.
        if (other.getTitle().equals(getTitle())) {
            return true;
        }

        return false;
    }
}

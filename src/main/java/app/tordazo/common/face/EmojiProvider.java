/*
 * Builds the emoji groups. create() adds the default group, whose asset names come from the string
 * array R.array.emoji_filter, followed by the new group, whose names come from listing the
 * "emoji_new" asset folder. Both use a 7 by 3 grid, the VIP flag and DEFAULT_SIZE assets. The
 * group list is created by the first addGroup, so getGroups returns null on an empty provider.
 */
package app.tordazo.common.face;

import android.content.res.AssetManager;

import app.tordazo.R;

import tordazo.app.base.AppContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EmojiProvider {
    private List<EmojiGroup> groups;

    private static EmojiGroup buildDefaultGroup() {
        // Example: entry "[keai]" becomes path "emoji_default/[keai].png" with name "[keai]"; the
        // group icon uses that same file.
        String[] emojiFilters = AppContext.get().getResources().getStringArray(R.array.emoji_filter);
        EmojiGroup group = new EmojiGroup();
        group.setType(1);
        group.setColumns(7);
        group.setRows(3);
        group.setIconPath("emoji_default" + "/[keai].png");
        group.setName("emoji_default");
        group.setVip(true);
        for (int i = 0; i < emojiFilters.length; i++) {
            EmojiAsset emoji = new EmojiAsset();
            emoji.setPath("emoji_default" + "/" + emojiFilters[i] + ".png");
            emoji.setName(emojiFilters[i]);
            emoji.setWidth(Emoji.DEFAULT_SIZE);
            emoji.setHeight(Emoji.DEFAULT_SIZE);
            emoji.setLoadable(true);
            group.addEmoji(emoji);
        }
        return group;
    }

    private static EmojiGroup buildNewGroup() {
        EmojiGroup group = new EmojiGroup();
        group.setType(2);
        group.setColumns(7);
        group.setRows(3);
        group.setIconPath("emoji_new" + "/[emotion01].png");
        group.setName("emoji_new");
        group.setVip(true);
        group.setDownloadable(true);
        AssetManager assetManager = AppContext.get().getAssets();
        try {
            // Every file in the folder becomes an entry, in the order the AssetManager lists them.
            for (String name : assetManager.list("emoji_new")) {
                EmojiAsset emoji = new EmojiAsset();
                emoji.setPath("emoji_new" + "/" + name);
                // The name drops the last extension: "a.b.png" gives "a.b". A file name with no
                // dot makes lastIndexOf return -1, and substring throws.
                emoji.setName(name.substring(0, name.lastIndexOf(".")));
                emoji.setWidth(Emoji.DEFAULT_SIZE);
                emoji.setHeight(Emoji.DEFAULT_SIZE);
                emoji.setLoadable(true);
                emoji.setNew(true);
                group.addEmoji(emoji);
            }
        } catch (IOException e) {
            // On an IOException the group is still returned, holding whatever entries were added
            // before the failure.
            e.printStackTrace();
        }
        return group;
    }

    public static EmojiProvider create() {
        EmojiProvider provider = new EmojiProvider();
        provider.addGroup(buildDefaultGroup());
        provider.addGroup(buildNewGroup());
        return provider;
    }

    public EmojiProvider addGroup(EmojiGroup group) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.add(group);
        // Returns this so calls can be chained.
        return this;
    }

    public List<EmojiGroup> getGroups() {
        return groups;
    }
}

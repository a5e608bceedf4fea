/*
 * Appends to the second list each ProfileItem from the first list whose icon
 * ComparisonUtil.matches accepts against the given IntValue and int; every entry is cast, so the
 * source list must hold only ProfileItems.
 */
package app.scene5;

import app.util.ComparisonUtil;
import app.collection.EntityList;
import game.IntValue;

public abstract class ItemFilters {
    public static void collectMatching(final EntityList list, final IntValue intValue, final int n, final EntityList list2) {
        for (int i = 0, n2 = list.size(); i < n2; ++i) {
            final ProfileItem profileItem = (ProfileItem) list.get(i);
            if (ComparisonUtil.matches(intValue, profileItem.getIcon(), n)) {
                list2.add(profileItem);
            }
        }
    }
}

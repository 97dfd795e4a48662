/*
 * List item for a sorted list adapter, holding an id, a rank and a name. The adapter asks it
 * whether two items are the same entry and whether their shown content matches.
 */
package ir.ixrito.banobatpatient.models;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

public class CommonModel implements SortedListAdapter.ViewModel {

    private final long mId;
    private final int mRank;
    private final String mName;

    public CommonModel(long id, int rank, String name) {
        mId = id;
        mRank = rank;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public int getRank() {
        return mRank;
    }

    public String getName() {
        return mName;
    }

    @Override
    public <T> boolean isSameModelAs(T model) {
        // Identity goes by id alone, so two items with id 7 but different names count as the same
        // entry.
        return model instanceof CommonModel && ((CommonModel) model).mId == mId;
    }

    @Override
    public <T> boolean isContentTheSameAs(T model) {
        // Content equality compares names only, with null equal to null, and ignores rank, so a
        // change in rank alone is not seen as changed content.
        return model instanceof CommonModel && (mName != null ? mName.equals(((CommonModel)model).mName) : ((CommonModel)model).mName == null);
    }
}

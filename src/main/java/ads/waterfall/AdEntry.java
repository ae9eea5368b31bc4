/*
 * Immutable description of one waterfall ad slot: ID string, ad type, ID type, priority and index.
 * Identity goes by adId alone, while ordering goes by priority alone, highest first.
 */
package ads.waterfall;

import java.util.Objects;

/**
 * 广告ID对象（不可变对象，支持比较）
 *
 * 功能：
 * - 封装广告的完整信息（ID、类型、优先级、索引等）
 * - 支持按优先级排序
 * - 提供相等性比较和哈希计算
 */
public final class AdEntry implements Comparable<AdEntry> {

    // ==================== 不可变字段 ====================

    public final String adId;
    public final int adType;
    public final int adIdType;
    public final int priority;
    public final int index;

    /**
     * 构造广告ID对象
     */
    public AdEntry(int index, int adType, int adIdType, int priority, String adId) {
        this.index = index;
        this.adIdType = adIdType;
        this.adType = adType;
        this.priority = priority;
        this.adId = adId;
    }

    @Override
    public String toString() {
        return "AdEntry{" +
                "adId='" + adId + '\'' +
                ", adType=" + adType +
                ", adIdType=" + adIdType +
                ", priority=" + priority +
                ", index=" + index +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdEntry that = (AdEntry) o;
        // Two objects with the same adId are equal even if index, type or priority differ, and
        // hashCode matches this by hashing adId only.
        return Objects.equals(adId, that.adId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adId);
    }

    /**
     * Arguments are swapped to sort descending: priorities 5 and 3 give compare(3, 5) = -1 for the
     * 5, so it comes first. Equal priorities compare as 0 even for different adIds.
     */
    @Override
    public int compareTo(AdEntry o) {
        //降序
        return Integer.compare(o.priority, this.priority);
    }

}

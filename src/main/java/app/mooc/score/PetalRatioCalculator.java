/*
 * Maps a member's visit, note and topic scores to a stage and a fill ratio using the standard
 * ranges stored for flower type 3. calculateRatios loads those ranges on first use and keeps them,
 * returning null while none exist; values saved to the database later are only read after
 * reloadStandardValues or once the kept list is empty. calculateRatio scans the ranges for the
 * first one of the given petal kind that contains the score.
 */
package app.mooc.score;

import android.content.Context;

import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.elnoren.mobile.resource.flower.PetalStandardValueItem;
import com.elnoren.mobile.resource.flower.RatioData;

import flower.standard.FlowerStandardDao;

import java.util.List;

/**
 * 访问轨迹、发帖、话题讨论三个花朵
 */
public class PetalRatioCalculator {

    public static final int PETAL_VISIT = 1;
    public static final int PETAL_NOTE = 2;
    public static final int PETAL_TOPIC = 3;
    public static final int PETAL_FOUR = 4;

    private static PetalRatioCalculator instance;

    private Context context;
    private FlowerStandardDao dbHelper;
    private List<PetalStandardValueItem> standardValues;

    public PetalRatioCalculator(Context context) {
        this.context = context;
        dbHelper = FlowerStandardDao.getInstance(context);
    }

    /**
     * The first caller's context is kept for all later calls.
     */
    public static PetalRatioCalculator getInstance(Context context) {
        if (instance == null) {
            instance = new PetalRatioCalculator(context);
        }

        return instance;
    }

    /**
     * @param petalType              不同花瓣标识
     * @return 统计分数对应的品阶和比例
     */
    private RatioData calculateRatio(List<PetalStandardValueItem> standardItems, int flowerStatisticalScore, int petalType) {
        // Zero or negative scores yield stage -1, which FlowerDialog draws as the empty flower.
        if (flowerStatisticalScore <= 0) {
            return new RatioData(-1, 0.0f);
        }

        RatioData ratioData;
        PetalStandardValueItem item;
        for (int i = 0; i < standardItems.size(); i++) {
            item = standardItems.get(i);
            //不同花瓣按照标准的分数区间获取统计后的分数对应的品阶和比例
            if (item.getPetals() == petalType && flowerStatisticalScore >= item.getSvalue()
                    && flowerStatisticalScore <= item.getEvalue()) {

                float percentage;
                // Values above 1 are read as whole percents and scaled, so 45 becomes 0.45; values
                // up to 1 are used as they are.
                if (item.getPercentage() > 1) {
                    percentage = item.getPercentage() / 100.0f;
                } else {
                    percentage = (float) item.getPercentage();
                }
                ratioData = new RatioData(item.getStage(), percentage);
                return ratioData;
            }
        }

        // A positive score outside every range gets stage 0 and ratio 0.
        ratioData = new RatioData(0, 0.0f);
        return ratioData;
    }

    /**
     * @return 不同的品阶和比例数组
     */
    public RatioData[] calculateRatios(List<MoocStaticDataItem> flowerDatas) {
        // Reads only while the kept list is null or empty, so an empty read is retried on the next
        // call.
        if (standardValues == null || standardValues.isEmpty()) {
            standardValues = dbHelper.queryByFlowerType(3);
        }

        if (standardValues != null && !standardValues.isEmpty()) {
            // These stage-0 defaults stand for any petal kind missing from the input.
            RatioData periodVisit = new RatioData(0, 0.0f);
            RatioData periodFour = new RatioData(0, 0.0f);
            RatioData periodTopic = new RatioData(0, 0.0f);

            MoocStaticDataItem item;
            for (int i = 0; i < flowerDatas.size(); i++) {
                item = flowerDatas.get(i);
                if (item.getType() == PetalRatioCalculator.PETAL_VISIT) {
                    periodVisit = calculateRatio(standardValues, item.getScore(), PetalRatioCalculator.PETAL_VISIT);
                } else if (item.getType() == PetalRatioCalculator.PETAL_NOTE) {
                    periodFour = calculateRatio(standardValues, item.getScore(), PetalRatioCalculator.PETAL_NOTE);
                } else if (item.getType() == PetalRatioCalculator.PETAL_TOPIC) {
                    //秒转分钟
                    int std = item.getScore() / 60;
                    // Topic ranges are compared in whole minutes: 119 seconds becomes 1.
                    periodTopic = calculateRatio(standardValues, std, PetalRatioCalculator.PETAL_TOPIC);
                }
            }

            // Fixed order visit, note, topic; the note result is the one held in periodFour.
            return new RatioData[]{periodVisit, periodFour, periodTopic};
        } else {
            return null;
        }
    }

    public void reloadStandardValues() {
        standardValues = dbHelper.queryByFlowerType(3);
    }
}

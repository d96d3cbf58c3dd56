/*
 * Translates between the simple tariff form and the generic tariff record. The string direction
 * gathers minimal-cost, main-cost, waiting and optional rounding parameters as RawTariffParameter
 * entries and hands the list to RawTariffParameter.GetStringRecordTariff. The reverse direction
 * reads a TariffWrapper and derives the day and night start times from the first minimal-cost
 * entry's time range. It then fills only the weekday day block by matching entries on start hour
 * and day-of-week setting. Each parameter's conditions and measures are semicolon-joined lists
 * whose positions pair up one to one.
 */
package sedi.android.simple_tariff2;

import java.util.Arrays;
import java.util.List;

import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.DayOfWeek;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.DayOfWeekParameter;
import sedi.android.taximeter.parameters.MinutesParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.service_type.MinimalCostTravel;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class SimpleTariff2Converter {

    /**
     * Returns the string form. Only the weekday day block and rounding reach the output; the other
     * three blocks of SimpleTariff2 are not read.
     */
    public static String Convert(SimpleTariff2 simpleTariff2){
        List<RawTariffParameter> rawTariffParameters = GetParameters(simpleTariff2);
        return RawTariffParameter.GetStringRecordTariff(rawTariffParameters);
    }

    private static List<RawTariffParameter> GetParameters(SimpleTariff2 simpleTariff2){
        // TariffTime.toString does not pad, so a day start of 7:00 and a night start of 22:30 give
        // the interval "7:0-22:30".
        String dayInterval = simpleTariff2.StartDayTariffTime + "-" + simpleTariff2.StartNightTariffTime;
        QueryList<RawTariffParameter> parameters = new QueryList<RawTariffParameter>();

        //дневной будний тариф
        //Минимальная стоимость
        parameters.addAll(Arrays.asList(
                GetMinimalCostParameters(simpleTariff2.WeekdaysCityDayTariff, dayInterval, false)));
        //Основная стоимость
        parameters.addAll(Arrays.asList(
                GetMainCostParameters(simpleTariff2.WeekdaysCityDayTariff, dayInterval, false)));
        //Ожидание
        parameters.addAll(Arrays.asList(
                GetWaitingParameters(simpleTariff2.WeekdaysCityDayTariff, dayInterval, false)));

        //Округление стоимости
        if(simpleTariff2.RoundingCost > 0){
            // Rounding is emitted only when it is positive, with empty conditions and measures.
            parameters.add(new RawTariffParameter(GroupServiceType.RoundCost, ParameterMeasure.MoneyUnit, simpleTariff2.RoundingCost, "", ""));
        }

        return parameters;
    }

    /**
     * Builds the minimal-cost entry. Conditions and measures grow side by side, so the n-th
     * condition belongs to the n-th measure. Included minutes and kilometres are added only when
     * positive, and the time range is always added. With 10 included minutes, no kilometres and
     * interval "7:0-22:0", conditions become "10;7:0-22:0" and measures become the minutes
     * parameter name followed by ";TimeRange". For weekend, two entries are returned, one each for
     * Saturday and Sunday, each with the day and the day-of-week parameter name appended at the
     * end.
     */
    private static RawTariffParameter[] GetMinimalCostParameters(SimpleTarif2Block simpleTarif2Block, String timeInterval, boolean weekend){
        QueryList<String> conditions = new QueryList<String>();
        QueryList<String> measure = new QueryList<String>();

        if(simpleTarif2Block.IncludedMinutes > 0){
            conditions.add(Integer.toString(simpleTarif2Block.IncludedMinutes));
            measure.add(MinutesParameter.PARAMETER_NAME);
        }

        if(simpleTarif2Block.IncludedKilometers > 0){
            conditions.add(Integer.toString(simpleTarif2Block.IncludedKilometers));
            measure.add("TravelDistance");
        }

        conditions.add(timeInterval);
        measure.add("TimeRange");

        String parameterConditions = Utils.join(conditions, ";");
        String conditionsMeasure = Utils.join(measure, ";");

        if(!weekend){
            return new RawTariffParameter[] {
                    new RawTariffParameter(GroupServiceType.MinimalCostTravel, ParameterMeasure.MoneyUnit,
                            simpleTarif2Block.MinimalCost, parameterConditions, conditionsMeasure)
            };
        }

        return new RawTariffParameter[] {
                new RawTariffParameter(GroupServiceType.MinimalCostTravel, ParameterMeasure.MoneyUnit,
                        simpleTarif2Block.MinimalCost, parameterConditions + ";" + DayOfWeek.Saturday,
                        conditionsMeasure + ";" + DayOfWeekParameter.PARAMETER_NAME),
                new RawTariffParameter(GroupServiceType.MinimalCostTravel, ParameterMeasure.MoneyUnit,
                        simpleTarif2Block.MinimalCost, parameterConditions + ";" + DayOfWeek.Sunday,
                        conditionsMeasure + ";" + DayOfWeekParameter.PARAMETER_NAME)
        };
    }

    /**
     * Emits a per-minute entry and a per-kilometre entry, each only when its price is positive,
     * with the minute entry first. With both prices at 0 the array is empty. Weekend doubles each
     * entry into a Saturday copy and a Sunday copy.
     */
    private static RawTariffParameter[] GetMainCostParameters(SimpleTarif2Block simpleTarif2Block, String timeInterval, boolean weekend){
        QueryList<RawTariffParameter> parameters = new QueryList<RawTariffParameter>();

        if(simpleTarif2Block.PricePerMinute > 0){
            if(!weekend){
                parameters.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Min,
                        simpleTarif2Block.PricePerMinute, timeInterval, "TimeRange"));
            }
            else{
                parameters.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Min,
                        simpleTarif2Block.PricePerMinute, timeInterval + ";" + DayOfWeek.Saturday,
                        "TimeRange;" + DayOfWeekParameter.PARAMETER_NAME));

                parameters.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Min,
                        simpleTarif2Block.PricePerMinute, timeInterval + ";" + DayOfWeek.Sunday,
                        "TimeRange;" + DayOfWeekParameter.PARAMETER_NAME));
            }
        }

        if(simpleTarif2Block.PricePerKilometer > 0){
            if(!weekend){
                parameters.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Km,
                        simpleTarif2Block.PricePerKilometer, timeInterval, "TimeRange"));
            }
            else{
                parameters.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Km,
                        simpleTarif2Block.PricePerKilometer, timeInterval + ";" + DayOfWeek.Saturday,
                        "TimeRange;" + DayOfWeekParameter.PARAMETER_NAME));

                parameters.add(new RawTariffParameter(GroupServiceType.MainCost, ParameterMeasure.Km,
                        simpleTarif2Block.PricePerKilometer, timeInterval + ";" + DayOfWeek.Sunday,
                        "TimeRange;" + DayOfWeekParameter.PARAMETER_NAME));
            }
        }

        return parameters.toArray(new RawTariffParameter[parameters.size()]);
    }

    /**
     * Unlike the other builders, this one always emits waiting, even at price 0. The free waiting
     * minutes lead the conditions, so with 3 free minutes the condition is "3;" followed by the
     * interval.
     */
    private static RawTariffParameter[] GetWaitingParameters(SimpleTarif2Block simpleTarif2Block, String timeInterval, Boolean weekend){

        if(!weekend){
            return new RawTariffParameter[] {
                    new RawTariffParameter(GroupServiceType.Waiting, ParameterMeasure.Min,
                            simpleTarif2Block.PriceOfWaiting,
                            simpleTarif2Block.FreeMinutesOfWaiting + ";" + timeInterval,
                            MinutesParameter.PARAMETER_NAME + ";TimeRange")
            };
        }
        return new RawTariffParameter[] {
                new RawTariffParameter(GroupServiceType.Waiting, ParameterMeasure.Min,
                        simpleTarif2Block.PriceOfWaiting,
                        simpleTarif2Block.FreeMinutesOfWaiting + ";" + timeInterval + ";" + DayOfWeek.Saturday,
                        MinutesParameter.PARAMETER_NAME + ";TimeRange;" + DayOfWeekParameter.PARAMETER_NAME),
                new RawTariffParameter(GroupServiceType.Waiting, ParameterMeasure.Min,
                        simpleTarif2Block.PriceOfWaiting,
                        simpleTarif2Block.FreeMinutesOfWaiting + ";" + timeInterval + ";" + DayOfWeek.Sunday,
                        MinutesParameter.PARAMETER_NAME + ";TimeRange;" + DayOfWeekParameter.PARAMETER_NAME)
        };
    }

    /**
     * Rebuilds a SimpleTariff2 from a parsed tariff. Only the weekday day block and rounding are
     * filled; the other blocks keep the zeroed blocks made by the constructor.
     */
    public static SimpleTariff2 Convert(TariffWrapper wrapper){

        // The day/night split is read solely from the first minimal-cost entry's time range.
        TimeRangeParameter timeRange = wrapper.GetMinimalCostTravelCollection().FirstOrDefault().GetTimeRange();

        SimpleTariff2 simpleTariff2 = new SimpleTariff2(0);
        // Whichever end of the range is earlier by instant becomes the day start, and the other
        // becomes the night start. A range from 06:00 to 22:00 gives day 6:0 and night 22:0, and
        // the reverse order gives the same result. Only the hour and minute are kept.
        simpleTariff2.StartDayTariffTime =
                (timeRange.GetFromDate().getMillis() < timeRange.GetToDate().getMillis()) ?
                new TariffTime((byte)timeRange.GetFromDate().getHourOfDay(), (byte)timeRange.GetFromDate().getMinuteOfHour()) :
                new TariffTime((byte)timeRange.GetToDate().getHourOfDay(), (byte)timeRange.GetToDate().getMinuteOfHour());

        simpleTariff2.StartNightTariffTime =
                (timeRange.GetFromDate().getMillis() > timeRange.GetToDate().getMillis()) ?
                        new TariffTime((byte)timeRange.GetFromDate().getHourOfDay(), (byte)timeRange.GetFromDate().getMinuteOfHour()) :
                        new TariffTime((byte)timeRange.GetToDate().getHourOfDay(), (byte)timeRange.GetToDate().getMinuteOfHour());

        // Weekday day entries are looked up by the hour of the day start.
        simpleTariff2.WeekdaysCityDayTariff = GeTarif2Block(wrapper, simpleTariff2.StartDayTariffTime, false);

        if(wrapper.GetRoundCostCollection().size() > 0){
            // Rounding keeps the first round-cost entry's cost, cast to int. Without such entries
            // it stays 0 from the constructor.
            simpleTariff2.RoundingCost = (int)wrapper.GetRoundCostCollection().FirstOrDefault().GetCost();
        }

        return simpleTariff2;
    }

    /**
     * Fills a block from the first entry of each collection whose time range starts in the same
     * hour as startTime and whose day-of-week parameter is enabled exactly when weekend is true.
     * Only hours are compared, so a start of 7:30 also matches an entry from 7:00. Any category
     * with no match leaves its fields at 0.
     */
    private static SimpleTarif2Block GeTarif2Block(TariffWrapper wrapper, final TariffTime startTime, final boolean weekend){
        SimpleTarif2Block tarif2Block = new SimpleTarif2Block();

        MinimalCostTravel minimalCost = wrapper.GetMinimalCostTravelCollection().FirstOrDefault(
                new IWhere<MinimalCostTravel>() {
            @Override
            public boolean Condition(MinimalCostTravel item) {
                return  (item.GetTimeRange().GetFromDate().getHourOfDay() == startTime.GetHours())
                        &&
                        ((weekend && item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()) ||
                         (!weekend && !item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()));
            }
        });
        if(minimalCost != null){
            tarif2Block.MinimalCost = (int)minimalCost.GetCost();
            tarif2Block.IncludedMinutes = minimalCost.GetIncludedMinutes().GetValue();
            tarif2Block.IncludedKilometers = minimalCost.GetIncludedDistance().GetValue();
        }

        MinuteTravel minute = wrapper.GetMinuteTravelCollection().FirstOrDefault(
                new IWhere<MinuteTravel>() {
                    @Override
                    public boolean Condition(MinuteTravel item) {
                        return  (item.GetTimeRange().GetFromDate().getHourOfDay() == startTime.GetHours())
                                &&
                                ((weekend && item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()) ||
                                (!weekend && !item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()));
                    }
                });
        if(minute != null){
            // Costs are cast to int because every price field in the block is an integer.
            tarif2Block.PricePerMinute = (int)minute.GetCost();
        }

        TravelDistance kilometer = wrapper.GetTravelDistanceCollection().FirstOrDefault(
                new IWhere<TravelDistance>() {
                    @Override
                    public boolean Condition(TravelDistance item) {
                        return  (item.GetTimeRange().GetFromDate().getHourOfDay() == startTime.GetHours())
                                &&
                                ((weekend && item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()) ||
                                        (!weekend && !item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()));
                    }
                });
        if(kilometer != null){
            tarif2Block.PricePerKilometer = (int)kilometer.GetCost();
        }

        MinuteWaiting waiting = wrapper.GetMinuteWaitingCollection().FirstOrDefault(
                new IWhere<MinuteWaiting>() {
                    @Override
                    public boolean Condition(MinuteWaiting item) {
                        return  (item.GetTimeRange().GetFromDate().getHourOfDay() == startTime.GetHours())
                                &&
                                ((weekend && item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()) ||
                                        (!weekend && !item.GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()));
                    }
                });
        if(waiting != null){
            tarif2Block.PriceOfWaiting =(int) waiting.GetCost();
            // Free waiting minutes come from the matched waiting entry, pairing with the leading
            // minutes condition that GetWaitingParameters writes.
            tarif2Block.FreeMinutesOfWaiting = waiting.GetFreeMinutes().GetValue();
        }

        return tarif2Block;
    }
}

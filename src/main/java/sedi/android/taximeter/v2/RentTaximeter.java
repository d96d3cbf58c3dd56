/*
 * Builds a rental fare from a stream of timed positions: the public AddPoint drops out-of-order or
 * invalid fixes, records each accepted fix, and prices it against the tariff collections held by
 * TariffWrapper. Each point is first priced by time (hour tariff, else minute tariff), then by
 * distance and one-time cost, and the priced parts are merged into groups of equal points. The
 * minimal cost rent, its rate allowance and the remaining free hours are set at the first point
 * with Work status, and later time points use them up. The total-cost and detail methods only read
 * the groups, so they reflect every point added so far and can be called at any time.
 */
package sedi.android.taximeter.v2;

import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.save_data_helpers.TaximeterTrackItem;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.service_type.DayTravel;
import sedi.android.taximeter.service_type.HourTravel;
import sedi.android.taximeter.service_type.MinimalCostRent;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.RoundCost;
import sedi.android.taximeter.service_type.RoundHours;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.utils.GeoTools;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IMath;
import sedi.android.utils.linq.ISelect;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

/**
 * The methods marked as overrides carry the ITaximeter contract; the remaining public methods
 * build the text lines that GetTravelDetails puts together.
 */
public class RentTaximeter implements ITaximeter
{

	/**
	 * Chosen at the first accepted point with Work status and never replaced afterwards, because
	 * AddPoint looks it up only while this field is still null.
	 */
	private MinimalCostRent m_selectedMinimalCostRent;
    /**
     * Free hours still left from the selected rent's included hours. The hour, minute and day
     * steps subtract what each point uses, and GetTrackPointFreeValue never returns more than what
     * is left, so the value cannot drop below zero.
     */
    private double m_freeHours;
    /**
     * Rate allowance captured together with the minimal cost rent. It scales the rent cost in
     * GetTotalCost and is passed into every time point, so time points added before the first Work
     * point get a null rate.
     */
    private RateAllowance m_minimalCostRate;
    
    /**
     * Every accepted fix, including fixes that match no tariff; GetTrack returns it as an array.
     */
    private Vector<TaximeterTrackItem> m_track = new Vector<TaximeterTrackItem>();
    private int m_pointIndex;
	private TariffWrapper m_tariffWrapper;
	
    /**
     * Each group list holds one group per distinct point under equals(). A new point joins the
     * first equal group wherever it sits in the list, so the totals combine matching stretches
     * across the whole trip and not only neighbouring points.
     */
    private QueryList<GroupHourTravel> m_groupsHourTravel = new QueryList<GroupHourTravel>();
    private QueryList<GroupMinuteTravelPoint> m_groupsMinuteTravel = new QueryList<GroupMinuteTravelPoint>();
    private QueryList<GroupDayTravel> m_groupsDayTravel = new QueryList<GroupDayTravel>();
    private QueryList<GroupTravelDistancePoint> m_groupsTravelDistancePoint = new QueryList<GroupTravelDistancePoint>();
    private QueryList<OneTimeCostPoint> m_groupsOneTimeCostPoint = new QueryList<OneTimeCostPoint>();
    /**
     * Every priced point in arrival order; its last entry gives the previous position for the
     * distance step.
     */
    private QueryList<TrackPoint> m_points = new QueryList<TrackPoint>();
    /**
     * Time of the last accepted fix. It is used both to reject earlier timestamps and to measure
     * the hours that have passed between points.
     */
    private DateTime m_lastPointTime;
    
    private GeoPointParameter m_minimumCostGeoPointParameter;
    private GeoPointParameter m_currentGeoPointParameter;
    private GeoPointParameter m_geoPointParameter;
    /**
     * Last position that passed allowedDistanceFilter in the distance fallback; it stays null
     * until that fallback first succeeds.
     */
    private LatLong lastAllowPoint;
    private DateTime mStartTime = null;
    /**
     * Minimum separation in metres for allowedDistanceFilter. The constructor always overwrites
     * the default of 60 with the preference value.
     */
    private double gpsFilterRadius = 60; 

	private MinimalCostRent GetSelectedMinimalCostRent(){
		return m_selectedMinimalCostRent;
	}
	
	/**
	 * With a null value the free-hours counter keeps its previous amount; with a rent whose
	 * included hours are disabled it is reset to zero.
	 */
	private void SetSelectedMinimalCostRent(MinimalCostRent value){
		m_selectedMinimalCostRent = value;
		if (value != null){
				//Если используется бесплатный часовой интервал, устанавливаем его.
		    m_freeHours =  (m_selectedMinimalCostRent.GetIncludedHours().IsEnabled()
		        ? m_selectedMinimalCostRent.GetIncludedHours().GetValue()
		        : 0);
		}
	}
	
	/**
	 * Reads the filter radius from preferences at construction, so a later change to that
	 * preference does not affect a meter that already exists.
	 */
	public RentTaximeter(TariffWrapper tariffWrapper) {
		
		gpsFilterRadius = Prefs.getInt("GPS_FILTER_RADIUS");
		
        m_tariffWrapper = tariffWrapper;
        
	}
	
    /**
     * Returns how much of one point's elapsed amount is covered by the remaining allowance. For
     * example, 0.5 elapsed with 2 left gives 0.5, and 3 elapsed with 2 left gives 2. An allowance
     * below 0.001 counts as used up and gives 0, which stops tiny floating remainders from being
     * handed out.
     */
    private double GetTrackPointFreeValue(double elapsedValue, double mainCostFreeValue){
      if (mainCostFreeValue < 0.001){
        return 0;
      }
      else if (mainCostFreeValue >= elapsedValue){
        return elapsedValue;
      }
      else 		{
        return mainCostFreeValue;
      }
    }
	
	@Override
	public void setStartTime(DateTime startTime) {
		mStartTime = new DateTime(startTime);
	}
	
	@Override
	public DateTime getStartTime() {
		return mStartTime;
	}

	/**
	 * Entry point for each position fix. Order matters: the rate and minimal rent are fixed first,
	 * elapsed values are measured against the previous point, time pricing runs before
	 * m_lastPointTime is used again, and the distance and one-time parts are grouped last.
	 */
	@Override
	public void AddPoint(DateTime position_time, MobileLocation position,	int speed, TrackDriverStatus driverStatus) {
		
  	// A timestamp equal to the previous one is accepted; only strictly earlier ones are dropped. A
  	// rejected fix changes no state at all, including the track.
  	if ( (m_lastPointTime != null && m_lastPointTime.getMillis() > position_time.getMillis())  
  			|| position == null || !position.isValidlocation() )
  		{
  			return ;
  		}
	
    // Looked up for every point regardless of status; it is reused for the distance and one-time
    // points and, at the first Work point, as the minimal cost rate.
    RateAllowance rateAllowance = m_tariffWrapper.GetRateAllowanceCollection().GetSuitableInstance(position_time, position.getLatLong(), null);
    
    m_track.add(new TaximeterTrackItem(
                    position_time,
                    position.getLatLong(),
                    speed,
                    driverStatus));

    
      // Only Work points can select the minimal cost rent, so a trip that never reaches Work has
      // no minimal cost and no free hours.
      if (driverStatus == TrackDriverStatus.Work){
        if (m_selectedMinimalCostRent == null){
             

          SetSelectedMinimalCostRent(m_tariffWrapper.GetMinimalCostRentCollection().GetSuitableInstance(position_time, position.getLatLong(),m_geoPointParameter));
          m_minimalCostRate = rateAllowance;
        }

      }
      
      double elapsedDistance = 0; 
      // Distance in kilometres from the previous priced point; the first point gets 0.
      if (m_points.size() > 0){
    	   elapsedDistance = GeoTools.calculateDistance(position.getLatLong(), m_points.LastOrDefault().GetPosition() , Units.Kilometers);
      }

      double elapsedHours = 0;                     
      // The first point gets 0 hours. After that the value is always positive: for example, fixes
      // 90 seconds apart give 90 / 3600 = 0.025 hours.
      if (m_lastPointTime != null){
        //Находим, сколько часов прошло с предыдущей точки.
         elapsedHours = Math.abs(Seconds.secondsBetween(position_time,m_lastPointTime).getSeconds())/60.0/60.0;
      }
      
      // Updated before pricing so the next call measures its interval from this fix.
      m_lastPointTime = position_time;
      
      // Time pricing always runs, whatever the driver status, and uses the same elapsed values as
      // the distance lookup below.
      AddRentPoint(position_time, position.getLatLong(), speed, driverStatus, elapsedDistance, elapsedHours); 

        // The Work flag passed here lets the collection choose tariffs that depend on whether the
        // client is on board.
        TravelDistance distanceParam = this.m_tariffWrapper.GetTravelDistanceCollection().GetSuitableInstance(position_time, speed, position.getLatLong(), (driverStatus == TrackDriverStatus.Work ), m_currentGeoPointParameter ,elapsedDistance, elapsedHours);
        
        OneTimeCost oneTimeCost = this.m_tariffWrapper.GetOneTimeCostCollection().GetSuitableInstance(position_time, speed, position.getLatLong(), (driverStatus == TrackDriverStatus.Work ), m_currentGeoPointParameter ,elapsedDistance, elapsedHours);        

        // Fallback when no distance tariff matched the current geo parameter: the lookup is
        // retried without it, but only for a GPS fix with accuracy below 20 that lies farther than
        // the filter radius from the last allowed point. That point then becomes the new
        // reference.
        if (distanceParam == null && m_currentGeoPointParameter!=null && allowedDistanceFilter(position.getLatLong()) && position.fromGps() && position.getAccuracy()<20) {
            distanceParam = this.m_tariffWrapper.GetTravelDistanceCollection().GetSuitableInstance(position_time, speed, position.getLatLong(), (driverStatus == TrackDriverStatus.Work ), null ,elapsedDistance, elapsedHours);
            lastAllowPoint = position.getLatLong();
        }
        
        
        if (oneTimeCost == null && m_currentGeoPointParameter!=null ) {
        	this.m_tariffWrapper.GetOneTimeCostCollection().GetSuitableInstance(position_time, speed, position.getLatLong(), (driverStatus == TrackDriverStatus.Work ), null ,elapsedDistance, elapsedHours);
        }
        
      // The distance point takes this point's own rate allowance, not the minimal cost rate.
      TravelDistancePoint distancePoint = null;
      if (distanceParam != null)
      {
        distancePoint = new TravelDistancePoint(distanceParam, rateAllowance, null, elapsedDistance);
      }
      
      OneTimeCostPoint oneTimeCostPoint = null;
      if (oneTimeCost != null)
      {
    	  oneTimeCostPoint = new OneTimeCostPoint(oneTimeCost, rateAllowance, null, driverStatus);
      }
      
      // Only the distance and one-time parts of this TrackPoint feed the groups; the time parts
      // were already applied by AddRentPoint.
      AddPoint(new TrackPoint(
                      position_time, position.getLatLong(), speed,
                      driverStatus, 
                      null,
                      distancePoint, 
                      oneTimeCostPoint,
                      rateAllowance, 
                      null));
	}

	/**
	 * Returns true when no reference point exists yet; otherwise the distance must be strictly
	 * greater than the radius. For example, with a 60 m radius, a fix 45 m away is rejected and
	 * one 61 m away passes.
	 */
	private boolean allowedDistanceFilter(LatLong new_point) {
		boolean b = true;
		
		if (lastAllowPoint!=null) {
			double dist = GeoTools.calculateDistance(new_point, lastAllowPoint, Units.Meters);
			b = dist > gpsFilterRadius; 
		}
		return b;
	}
	
	  
	  
	  /**
	   * Prices one interval by time. An hour tariff wins over a minute tariff; each is looked up
	   * first with the minimum-cost geo parameter and then without it. If neither matches, the
	   * interval adds no time cost. The Work flag is always passed as true here.
	   */
	  private void AddRentPoint(DateTime position_time, LatLong position,
	          int speed,TrackDriverStatus driverStatus, double elapsedDistance,
	          double elapsedHours)
	  {
	    // The rounding rule is looked up once per point and handed to whichever time point is
	    // built.
	    RoundHours roundHours = this.m_tariffWrapper.GetRoundHoursCollection().GetSuitableInstance(10);

	    HourTravel hourParam = this.m_tariffWrapper.GetHourTravelCollection().GetSuitableInstance(position_time, speed, position, true, m_minimumCostGeoPointParameter, elapsedDistance, elapsedHours);
	    if (hourParam == null){
	    	hourParam = this.m_tariffWrapper.GetHourTravelCollection().GetSuitableInstance(position_time, speed, position, true, null, elapsedDistance, elapsedHours);	    	
	    }
	    
	    
	    if (hourParam != null)
	    {
	        ApplyHourTravel(hourParam, roundHours, elapsedHours);
	        return;
	    }

	    MinuteTravel minuteParam = this.m_tariffWrapper.GetMinuteTravelCollection().GetSuitableInstance(position_time, speed, position, true, this.m_minimumCostGeoPointParameter, elapsedDistance, elapsedHours);
	    if (minuteParam == null)
	    {
	    	minuteParam = this.m_tariffWrapper.GetMinuteTravelCollection().GetSuitableInstance(position_time, speed, position, true, null, elapsedDistance, elapsedHours);
	    }
	    if (minuteParam != null)
	    {
	    	ApplyMinuteTravel(minuteParam, roundHours, elapsedHours);
	        return;
	    }
	  }
	  

		/**
		 * Rounds the total to the step that GetCostRounding picks. For example, a total of 137
		 * with a step of 10 gives Round(13.7) = 14, times 10 = 140.
		 */
		@Override
		public double GetRoundedTotalCost() {
			double totalCost = GetTotalCost();
			return Utils.Round(totalCost / GetCostRounding(totalCost), 0) * GetCostRounding(totalCost);
		}

		@Override
		public QueryList<String> GetTravelDetails() {
			return GetTravelDetails(true);
		}

		@Override
	  public TariffWrapper GetTariffWrapper()
	  {
	    return this.m_tariffWrapper;
	  }
		
		@Override
		public TaximeterTrackItem[] GetTrack()
		{
		  return m_track.toArray(new TaximeterTrackItem[m_track.size()]);
		}
		
		
		/**
		 * Stores the priced point and merges its distance part into an equal group, or starts a
		 * new group tagged with the point's driver status.
		 */
		private void AddPoint(TrackPoint point)
		{
		  m_points.add(point);              

			if (point.GetTravelDistancePoint()!=null){
				GroupTravelDistancePoint groupItems = m_groupsTravelDistancePoint.FirstOrDefault(new IWhere<GroupTravelDistancePoint>(){

					@Override
					public boolean Condition(GroupTravelDistancePoint item) {
						// Matching uses the distance point's equals(), so two stretches under the
						// same tariff share one group even if other points come between them.
						return item.GetTravelDistancePoint().equals(point.GetTravelDistancePoint());
					}
				});

				if (groupItems != null){
					groupItems.Add(point.GetTravelDistancePoint());
				}
				else{
					m_groupsTravelDistancePoint.add(new GroupTravelDistancePoint(point.GetTravelDistancePoint(),point.GetDriverStatus()));
				}
			}
		  
		  // One-time costs are kept one by one without grouping, so each charge is listed and
		  // summed separately.
		  if (point.GetOneTimeCostPoint() != null)
		  {
		    m_groupsOneTimeCostPoint.add(point.GetOneTimeCostPoint());
		  }
		            
		}
		
		
		  /**
		   * Builds a time point for the interval, covers as much of it as the free hours allow,
		   * and merges it into an equal hour group.
		   */
		  private void ApplyHourTravel(HourTravel param, RoundHours roundHours, double elapsedHours)
		  {
		    final HourTravelPoint hourTravelPoint = new HourTravelPoint(param, m_minimalCostRate, roundHours, elapsedHours);
		    if (m_freeHours > 0)
		    {
		      double freeHours = GetTrackPointFreeValue(hourTravelPoint.GetElapsedHours(), m_freeHours); 
		      hourTravelPoint.SetFreeHours(freeHours);
		      // Consumes the free allowance so that later points get only what is left.
		      m_freeHours -= freeHours;
		    }
		    
		    // The point is compared after SetFreeHours has run, so whether it matches a group can
		    // depend on the free hours applied to it.
		    GroupHourTravel groupItems = m_groupsHourTravel.FirstOrDefault(new IWhere<GroupHourTravel>(){

					@Override
					public boolean Condition(GroupHourTravel item) {
						return  item.GetHourTravelPoint().equals(hourTravelPoint);
					}
		    	
		    });
		    if (groupItems != null)
		    {
		        groupItems.Add(hourTravelPoint);
		    }
		    else
		    {
		        m_groupsHourTravel.add(new GroupHourTravel(hourTravelPoint));
		    }
		  }
		  
		  /**
		   * Works like ApplyHourTravel but in minutes: both the elapsed hours and the free
		   * allowance are multiplied by 60 before GetTrackPointFreeValue runs.
		   */
		  private void ApplyMinuteTravel(MinuteTravel param, RoundHours roundHours, double elapsedHours)
		  {
		    final MinuteTravelPoint minuteTravelPoint = new MinuteTravelPoint(param, m_minimalCostRate, null, roundHours, elapsedHours * 60);
		    
		    if (m_freeHours > 0)
		    {
		      double freeMinutes = GetTrackPointFreeValue(minuteTravelPoint.GetElapsedMinutes(), m_freeHours * 60);
		      minuteTravelPoint.SetFreeMinutes(freeMinutes);
		      // Converts back to hours for the shared counter. For example, with 0.25 free hours
		      // and a 0.5-hour interval, 15 of 30 minutes are free and the counter drops to 0.
		      m_freeHours -= freeMinutes / 60;
		    }
		            
		    GroupMinuteTravelPoint groupItems = m_groupsMinuteTravel.FirstOrDefault(new IWhere<GroupMinuteTravelPoint>(){

					@Override
					public boolean Condition(GroupMinuteTravelPoint item) {
						return  item.GetMinuteTravelPoint().equals(minuteTravelPoint);
					}
		    	
		    });
		    
		    if (groupItems != null)
		    {
		        groupItems.Add(minuteTravelPoint);
		    }
		    else
		    {
		        // Minute groups are always tagged Work, so GetMainCostDetais lists them only when
		        // clientInCar is true.
		        m_groupsMinuteTravel.add(new GroupMinuteTravelPoint(minuteTravelPoint, TrackDriverStatus.Work));
		    }
		  }
		        

		  /**
		   * Same free-hours and grouping logic as ApplyHourTravel, applied to day tariffs.
		   */
		  private void ApplyDayTravel(DayTravel param, double elapsedHours)
		  {
			  
		    final DayTravelPoint dayTravelPoint = new DayTravelPoint(param, m_minimalCostRate, elapsedHours);
		    
		    if (m_freeHours > 0)
		    {
		      double freeHours = GetTrackPointFreeValue(dayTravelPoint.GetElapsedHours(), m_freeHours); 
		      dayTravelPoint.SetFreeHours(freeHours);
		      m_freeHours -= freeHours;
		    }
		    
		    GroupDayTravel groupItems = m_groupsDayTravel.FirstOrDefault(new IWhere<GroupDayTravel>(){

					@Override
					public boolean Condition(GroupDayTravel item) {
						return  item.GetDayTravelPoint().equals(dayTravelPoint);
					}
		    	
		    });
		    if (groupItems != null)
		    {
		        groupItems.Add(dayTravelPoint);
		    }
		    else
		    {
		        m_groupsDayTravel.add(new GroupDayTravel(dayTravelPoint));
		    }
		    
		  }
		  

		  
		  public double GetCostRounding(double totalCost)
		  {
		    // The cast truncates, so a total of 137.9 selects its rounding step as 137 would.
		    RoundCost roundCost = this.m_tariffWrapper.GetRoundCostCollection().GetSuitableInstance((int)totalCost);
		    // A step of 1 keeps rounding to whole units when no rule matches.
		    return (roundCost != null) ? roundCost.GetCost() : 1;

		  }
		  
		  
		  
		  //Методы для вывода различной информации по поездке

		  public String GetMinimalCostDetails()
		  {
		    // An empty string tells GetTravelDetails to leave out the minimal cost line.
		    if (GetSelectedMinimalCostRent() == null)
		    {
		        return "";
		    }
		    else
		    {
		      // The product of rent cost and rate shown here is not rounded, while GetTotalCost
		      // rounds it before adding it.
		      String totalDetails = (m_minimalCostRate != null)? 
		        String.format("%1$s -> %2$sруб", m_minimalCostRate.GetDetails(), GetSelectedMinimalCostRent().GetCost() * m_minimalCostRate.GetCost()): "";
		      return String.format("%1$s%2$s", GetSelectedMinimalCostRent().GetDetails(), totalDetails);
		    }
		  }

		  public String GetTotalCostDetails(boolean enabledCostRounding)
		  {
		    // Repeats the rounding done by GetCostRounding and GetRoundedTotalCost, so the
		    // displayed result matches GetRoundedTotalCost.
		    double totalCost = GetTotalCost();
		    if (!enabledCostRounding)
		    {
		        return String.format("Стоимость поездки %1$sруб", totalCost); 
		    }
		    else
		    {
		    	RoundCost roundCost = this.m_tariffWrapper.GetRoundCostCollection().GetSuitableInstance((int)totalCost);
		        double roundedCost = (roundCost != null)? roundCost.GetCost() : 1;
		        double resultCost = Utils.Round(totalCost / roundedCost, 0) * roundedCost;
		        return String.format("Итого: %1$sруб (Округление до %2$sруб, без округления %3$sруб)", resultCost, roundedCost, totalCost); 
		    }
		  }


		  /**
		   * Lists the groups for one measure per call. Minute, distance and one-time entries are
		   * filtered by the status derived from clientInCar; hour and day groups ignore status and
		   * are filtered only by a positive amount.
		   */
		  public QueryList<String> GetMainCostDetais(boolean clientInCar, final ParameterMeasure param)
		  {
			  QueryList<String> details = new QueryList<String>();
		      // Derived from clientInCar: Work when true, InWay when false.
		      final TrackDriverStatus status = (clientInCar)
		          ? TrackDriverStatus.Work
		          : TrackDriverStatus.InWay;
		       
		              
		      if (param == ParameterMeasure.Hour)
		      {
		    	  QueryList<String> list = this.m_groupsHourTravel.Where(new IWhere<GroupHourTravel>(){

						@Override
						public boolean Condition(GroupHourTravel point) {
							return  point.GetTotalHours() > 0;
						}
		    		  
		    	  }).Select(new ISelect<GroupHourTravel, String>(){

						@Override
						public String Select(GroupHourTravel groupItems) {
							
							// The empty third argument keeps the hour and day lines on the same
							// layout as the minute and distance lines, which fill that slot with
							// discount details.
							return String.format("%1$s%2$s%3$s -> (%4$sчас%5$s; %6$sруб)",
									groupItems.GetHoursTravelDetails(),
									groupItems.GetRateDetails(),"",
									groupItems.GetTotalHours(),
									groupItems.GetFreeHoursDetails(),
									groupItems.GetCost());
						}
		    		  
		    	  });		    	  
		          details.addAll(list);
		      
		      }
		      else if (param == ParameterMeasure.Min)
		      {
		    	  QueryList<String> list = this.m_groupsMinuteTravel.Where(new IWhere<GroupMinuteTravelPoint>(){

						@Override
						public boolean Condition(GroupMinuteTravelPoint point) {
							return  (point.GetDriverStatus() == status && point.GetTotalMinutes() > 0);
						}
		    		  
		    	  }).Select(new ISelect<GroupMinuteTravelPoint, String>(){

						@Override
						public String Select(GroupMinuteTravelPoint param) {
							return String.format("%1$s%2$s%3$s%4$s -> (%5$sмин%6$s; %7$sруб)", 
	                                param.GetMinuteTravelDetails(),
	                                param.GetRateDetails(),
	                                param.GetDiscountDetails(),
	                                param.GetRoundHoursDetails(),
	                                param.GetTotalMinutes(),
	                                param.GetFreeMinutesDetails(),
	                                param.GetCost());	
						}
		    		  
		    	  });
		    	  
		    	  details.addAll(list);
		      }

		      else if (param == ParameterMeasure.Day)
		      {

		    	  QueryList<String> list = this.m_groupsDayTravel.Where(new IWhere<GroupDayTravel>(){

						@Override
						public boolean Condition(GroupDayTravel point) {
							return  (point.GetTotalHours()>0);
						}
		    		  
		    	  }).Select(new ISelect<GroupDayTravel, String>(){

						@Override
						public String Select(GroupDayTravel groupItems) {
							return String.format("%1$s%2$s%3$s -> (%4$sчас%5$s; %6$sруб)",
									groupItems.GetHoursTravelDetails(),
									groupItems.GetRateDetails(),"",
									groupItems.GetTotalHours(),
									groupItems.GetFreeHoursDetails(),
									groupItems.GetCost());
						}
		    		  
		    	  });		    	  
		          details.addAll(list);
		      }

		      else if (param == ParameterMeasure.Km)
		      {
		        
                  QueryList<String> list = this.m_groupsTravelDistancePoint.Where(new IWhere<GroupTravelDistancePoint>(){

		  					@Override
		  					public boolean Condition(GroupTravelDistancePoint point) {
		  						// Zero-distance groups are hidden, but their cost still counts in
		  						// GetTotalCost and GetTotalDistanceDetails.
		  						return  (point.GetDriverStatus() == status && point.GetTotalDistance() > 0);
		  					}		    		  
		    	  }).Select(new ISelect<GroupTravelDistancePoint, String>(){

						@Override
						public String Select(GroupTravelDistancePoint p) {
							return String.format("%1$s%2$s%3$s -> (%4$sкм%5$s; %6$sруб)",
									p.GetTravelDistanceDetails(),
									p.GetRateDetails(), p.GetDiscountDetails(),
									p.GetTotalDistance(),
									p.GetFreeDistanceDetails(),
									p.GetCost());							
						}
		    		  
		    	  });
		    	  
		    	  
		          details.addAll(list);
		      }
		      else if (param == ParameterMeasure.OneTimeCost)
		      {

		    	  QueryList<String> list = this.m_groupsOneTimeCostPoint.Where(new IWhere<OneTimeCostPoint>(){

							@Override
							public boolean Condition(OneTimeCostPoint point) {
								// One-time points are filtered only by status, so a zero-cost
								// charge is still listed.
								return  (point.GetDriverStatus() == status);
							}
			    		  
			    	  }).Select(new ISelect<OneTimeCostPoint, String>(){

							@Override
							public String Select(OneTimeCostPoint p) {
								return String.format("%1$s%2$s%3$s -> %4$sруб", 
										p.GetDetails(),
										p.GetRateDetails(),
										p.GetDiscountDetails(), p.GetCost());								
							}
			    		  
			    	  });

		          details.addAll(list);		    	  
		      }
		      return details;		      
		  }

		  /**
		   * Assembles the report in a fixed order: the minimal cost line if there is one, a blank
		   * line, the hour, minute, day, distance and one-time lines for the client-in-car status,
		   * another blank line, then the total, the distance summary and the one-time summary.
		   */
		  public QueryList<String> GetTravelDetails(boolean enabledCostRounding)
		  {
			  QueryList<String> historyDetails = new QueryList<String>();

		    String minimalCostDetails = GetMinimalCostDetails();
		    if (minimalCostDetails != null && minimalCostDetails != "")
		    {
		      historyDetails.add(minimalCostDetails);
		    }

		      // The blank lines separate the sections of the report.
		      historyDetails.add("");

			      QueryList<String> hourDetails = GetMainCostDetais(true, ParameterMeasure.Hour);
			      historyDetails.addAll(hourDetails);
			
			      QueryList<String> minuteDetails = GetMainCostDetais(true, ParameterMeasure.Min);
			      historyDetails.addAll(minuteDetails);


			      QueryList<String> dayDetails = GetMainCostDetais(true, ParameterMeasure.Day);
			      historyDetails.addAll(dayDetails);
			
			
			      QueryList<String> distanceDetails = GetMainCostDetais(true, ParameterMeasure.Km);
			      historyDetails.addAll(distanceDetails);
			
			
			      QueryList<String> timeDetails = GetMainCostDetais(true, ParameterMeasure.OneTimeCost);
			      historyDetails.addAll(timeDetails);		      

		    
		   
		      historyDetails.add("");
		      String totalCostDetails = GetTotalCostDetails(enabledCostRounding);
		      historyDetails.add(totalCostDetails);
		      
			      String totalDistanceDetails = GetTotalDistanceDetails();  
			      historyDetails.add(totalDistanceDetails);
			      String totalOneTimeCostDetails = GetTotalOneTimeCostDetails(); 
			      historyDetails.add(totalOneTimeCostDetails);
		    
		    
		    return historyDetails;
		  }
		  
		  public String GetTotalDistanceDetails()
		  {
		      // Sums every distance group regardless of status, unlike the filtered detail lines.
		      double totalDistance = this.m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {

					@Override
					public double GetValue(GroupTravelDistancePoint item) {
						return item.GetTotalDistance();
					}
		      });
		    
		      
		      double distanceCost = this.m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>(){

					@Override
					public double GetValue(GroupTravelDistancePoint item) {
						return item.GetCost();
					}
		    	  
		      });
		      
		      return String.format("Всего %1$sкм (%2$sруб)", 
		          totalDistance, 
		          distanceCost); 
		  }

		  public String GetTotalOneTimeCostDetails()
		  {
		    // Sums all one-time points for both statuses.
		    double totalCost = this.m_groupsOneTimeCostPoint.Sum(new IMath<OneTimeCostPoint>(){

				@Override
				public double GetValue(OneTimeCostPoint item) {
					return item.GetCost();
				} 
		    });
		    return String.format("Дополнительно %1$sруб", 
		      totalCost); 
		  }


		  /**
		   * Adds every group's cost regardless of driver status, then the minimal cost. The result
		   * is not rounded here; rounding belongs to GetRoundedTotalCost.
		   */
		  public double GetTotalCost()
		  {
		    double totalCost = this.m_groupsHourTravel.Sum(new IMath<GroupHourTravel>(){

				@Override
				public double GetValue(GroupHourTravel point) {
					return point.GetCost();
				}

		    });
		    
		    totalCost += this.m_groupsMinuteTravel.Sum(new IMath<GroupMinuteTravelPoint>(){

				@Override
				public double GetValue(GroupMinuteTravelPoint point) {
					return point.GetCost();
				}
		    	
		    });
		    
		    totalCost += this.m_groupsDayTravel.Sum(new IMath<GroupDayTravel>(){

				@Override
				public double GetValue(GroupDayTravel point) {
					return point.GetCost();
				}
		    	
		    });

		    totalCost += this.m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {

				@Override
				public double GetValue(GroupTravelDistancePoint point) {
					return point.GetCost();
				}
          });		    
		    
		    totalCost += this.m_groupsOneTimeCostPoint.Sum(new IMath<OneTimeCostPoint>() {

				@Override
				public double GetValue(OneTimeCostPoint point) {
					return point.GetCost();
				}
          });

		    // Minimal cost is the rent cost times the rate cost, rounded to whole units. For
		    // example, 300 × 1.5 gives 450. Without a rate the factor is 1, and without a rent the
		    // term is 0.
		    totalCost += Utils.Round(((this.m_selectedMinimalCostRent != null) ?this.m_selectedMinimalCostRent.GetCost() : 0) 
		      * ((this.m_minimalCostRate != null) ? this.m_minimalCostRate.GetCost() : 1),0);
		    return totalCost;
		  }
		  

}

/*
 * Wraps a single geo point, a group of geo points and a geozone so that only one selected
 * parameter acts as the location condition. The three-argument constructor picks the first enabled
 * one in the order group, zone, point. Enabled state, name, text, details and conflict checks
 * follow the selection or the stored field of the same class. After the no-argument constructor
 * nothing is selected: IsEnabled returns false and SetEnabled does nothing, while the other
 * members dereference the selection.
 */
package sedi.android.taximeter.parameters;

public class MutexGeoParameter implements IParameter
{
	private GeoPointParameter m_geoPointParameter;
	private GeoPointGroupParameter m_geoPointGroupParameter;
	private GeozoneParameter m_geozoneParameter;
	private IParameter mSelectedParameter;

	public MutexGeoParameter() { }

	public MutexGeoParameter(GeoPointParameter geoPointParameter,
							 GeoPointGroupParameter geoPointGroupParameter,
							 GeozoneParameter geozoneParameter) {

		m_geoPointParameter = geoPointParameter;
		m_geoPointGroupParameter = geoPointGroupParameter;
		m_geozoneParameter = geozoneParameter;

		IParameter parameter;

		// Example: with both group and zone enabled the group wins. If none is enabled the point
		// is selected even though it is disabled, so IsEnabled then reports false.
		if (m_geoPointGroupParameter.IsEnabled()) {
			parameter = m_geoPointGroupParameter;
		}
		else if (m_geozoneParameter.IsEnabled()) {
			parameter = m_geozoneParameter;
		}
		else {
			parameter = m_geoPointParameter;
		}

		SetParameter(parameter);
		SetEnabled(mSelectedParameter.IsEnabled());
	}

//	region Properties

	public GeoPointParameter GetGeoPointParameter() {
		return m_geoPointParameter;
	}
	public GeozoneParameter GetGeozoneParameter() {
		return m_geozoneParameter;
	}
	public GeoPointGroupParameter GetGeoPointGroupParameter() {
		return m_geoPointGroupParameter;
	}

	public IParameter GetParameter() {
		return mSelectedParameter;
	}

	public void SetParameter(IParameter parameter) {
		// Selections of any other class are ignored and the earlier selection, possibly null,
		// stays.
		if (parameter.getClass() == GeoPointParameter.class
				|| parameter.getClass() == GeozoneParameter.class
				|| parameter.getClass() == GeoPointGroupParameter.class) {
			mSelectedParameter = parameter;
		}
	}

	//	endregion

//	region IParameter members

	@Override
	public void SetEnabled(boolean isEnabled) {
		// Switches only the selection; the other two stored parameters keep their flags.
		if (mSelectedParameter != null)
			mSelectedParameter.SetEnabled(isEnabled);
	}

	@Override
	public boolean IsEnabled() {
		return mSelectedParameter != null && mSelectedParameter.IsEnabled();
	}

	@Override
	public boolean IsCondition() {
		return true;
	}

	@Override
	public void SetCondition(boolean isCondition) { }

	public String GetParameterName() {
		// Maps the selection's exact class to that class's PARAMETER_NAME constant.
		return mSelectedParameter.getClass() == GeoPointParameter.class ? GeoPointParameter.PARAMETER_NAME : (
						  (mSelectedParameter.getClass() == GeozoneParameter.class ? GeozoneParameter.PARAMETER_NAME : (
						  ( mSelectedParameter.getClass() == GeoPointGroupParameter.class ? GeoPointGroupParameter.PARAMETER_NAME : "")
				)));
	}

	@Override
	public String toString() {
		// Text comes from the stored field whose class matches the selection, not from the
		// selection object itself.
		return mSelectedParameter.getClass() == GeoPointParameter.class ? m_geoPointParameter.toString() : (
				(mSelectedParameter.getClass() == GeozoneParameter.class ? m_geozoneParameter.toString() : (
				(mSelectedParameter.getClass() == GeoPointGroupParameter.class ? m_geoPointGroupParameter.toString() : "")
		)));
	}

	public boolean FindConflict(IParameter parameter)
	{
		// Conflicts exist only between two geo wrappers whose selections share a class, for
		// example zone with zone; mixed kinds such as point with group return false. The check
		// runs on this wrapper's stored field of that class.
		if (parameter.getClass() == MutexGeoParameter.class)
		{
			MutexGeoParameter geoParameter = (MutexGeoParameter)parameter;

			if (mSelectedParameter.getClass() == GeoPointParameter.class &&
					geoParameter.GetParameter().getClass() == GeoPointParameter.class)
			{
				return m_geoPointParameter.FindConflict(geoParameter.GetParameter());
			}

			if (mSelectedParameter.getClass() == GeozoneParameter.class &&
					geoParameter.GetParameter().getClass() == GeozoneParameter.class)
			{
				return m_geozoneParameter.FindConflict(geoParameter.GetParameter());
			}

			if (mSelectedParameter.getClass() == GeoPointGroupParameter.class &&
					geoParameter.GetParameter().getClass() == GeoPointGroupParameter.class)
			{
				return m_geoPointGroupParameter.FindConflict(geoParameter.GetParameter());
			}
		}

		return false;
	}

	public String GetDetails()
	{
		// Returns an empty string while the selection is disabled, before any class is looked at.
		if (!mSelectedParameter.IsEnabled())
			return "";

		return mSelectedParameter.getClass() == GeoPointParameter.class ? m_geoPointParameter.GetDetails() : (
				mSelectedParameter.getClass() == GeozoneParameter.class ? m_geozoneParameter.GetDetails() : (
				mSelectedParameter.getClass() == GeoPointGroupParameter.class ? m_geoPointGroupParameter.GetDetails() : ""));
	}

	// endregion
}

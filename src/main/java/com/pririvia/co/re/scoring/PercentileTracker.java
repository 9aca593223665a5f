package com.pririvia.co.re.scoring;

import java.util.Arrays;

/**
 * The lookup treats each table as falling from entry 0 to the last entry. City tables are used
 * when biasDirection is 1, and highway tables for any other value. Each metric's rate becomes a
 * rank from 1 to 100. The two ranks are blended, and the blends are combined by the score weights
 * into the overall and gas scores.
 */
public class PercentileTracker {

	int bucketCount = 100;
	
	/**
	 * distanceMiles is the denominator for the accel, brake and speeding rates. cornerCandidates and
	 * durationSeconds serve only the corner and low-speed rates.
	 */
	float 	distanceMiles 				= 0;
	long	durationSeconds 				= 0;
	long	cornerHits 				= 0;
	long	cornerCandidates 				= 0;
	float	speedingDistance 			= 0;
	
	long	lowSpeedSeconds 				= 0;	
	long	accelHits 				= 0;
	long	brakeHits 				= 0;

	float accelCityTable[]			= new float[bucketCount];
	
	// highway weights of the blended percentiles in the overall score
	float accelSafetyWeightHighway 		= 0;
	float brakeSafetyWeightHighway 		= 0;
	float cornerSafetyWeightHighway 		= 0;
	float speedingSafetyWeightHighway 		= 0;
	float lowSpeedSafetyWeightHighway 		= 0;
	
	// city weights of the blended percentiles in the overall score
	float accelSafetyWeightCity 		= 0;
	float brakeSafetyWeightCity 		= 0;
	float cornerSafetyWeightCity 		= 0;
	float speedingSafetyWeightCity 		= 0;
	float lowSpeedSafetyWeightCity 		= 0;
	
	// weights of the blended percentiles in the gas score
	float accelGasWeight 		= 0;
	float brakeGasWeight 		= 0;
	float cornerGasWeight 		= 0;
	float speedingGasWeight 		= 0;
	float lowSpeedGasWeight 		= 0;
	
	float accelHighwayTable[]			= new float[bucketCount];
	float brakeCityTable[]			= new float[bucketCount];
	float brakeHighwayTable[]			= new float[bucketCount];
	float cornerCityTable[]			= new float[bucketCount];
	float cornerHighwayTable[]			= new float[bucketCount];
	float speedingCityTable[]			= new float[bucketCount];
	float speedingHighwayTable[]			= new float[bucketCount];
	float lowSpeedCityTable[]			= new float[bucketCount];
	float lowSpeedHighwayTable[]			= new float[bucketCount];

	float cityWeight		= 0.5f; 
	float highwayWeight		= 0.5f; 
	
	public PercentileTracker()
	{
	}
		
	/**
	 * Clears all tables and score weights and restores the 0.5/0.5 blend, but keeps the totals,
	 * hits and speedingDistance. Until weights are set again both scores are 0. With all-zero tables any
	 * non-negative rate ranks 1.
	 */
	public void reset()
	{
		Arrays.fill(accelCityTable, 0, bucketCount, 0);
		Arrays.fill(accelHighwayTable, 0, bucketCount, 0);
		Arrays.fill(brakeCityTable, 0, bucketCount, 0);
		Arrays.fill(brakeHighwayTable, 0, bucketCount, 0);
		Arrays.fill(cornerCityTable, 0, bucketCount, 0);
		Arrays.fill(cornerHighwayTable, 0, bucketCount, 0);
		Arrays.fill(speedingCityTable, 0, bucketCount, 0);
		Arrays.fill(speedingHighwayTable, 0, bucketCount, 0);
		Arrays.fill(lowSpeedCityTable, 0, bucketCount, 0);
		Arrays.fill(lowSpeedHighwayTable, 0, bucketCount, 0);
		
		accelSafetyWeightHighway 		= 0;
		accelSafetyWeightCity 		= 0;
		brakeSafetyWeightHighway 		= 0;
		brakeSafetyWeightCity 		= 0;
		cornerSafetyWeightHighway 		= 0;
		cornerSafetyWeightCity 		= 0;
		speedingSafetyWeightHighway 		= 0;
		speedingSafetyWeightCity 		= 0;
		lowSpeedSafetyWeightHighway 		= 0;
		lowSpeedSafetyWeightCity 		= 0;
		accelGasWeight 		= 0;
		brakeGasWeight 		= 0;
		cornerGasWeight 		= 0;
		speedingGasWeight 		= 0;
		lowSpeedGasWeight 		= 0;
		
		cityWeight = 0.5f; 
		highwayWeight = 0.5f; 
	}
	
	/**
	 * A zero or negative distanceMiles makes the accel, brake and speeding percentiles all report 100.
	 */
	public void setDistanceMiles(float sample)
	{
		distanceMiles = sample;
	
	}

	/**
	 * A zero or negative durationSeconds makes the low-speed percentile report 100.
	 */
	public void setDurationSeconds(long sample)
	{
		durationSeconds = sample;
	
	}

	public void setSpeedingDistance(float sample)
	{
		speedingDistance = sample;
	}

	public void setLowSpeedSeconds(long sample)
	{
		lowSpeedSeconds = sample;
	}
	
	public void setAccelHits(long sample)
	{
		accelHits = sample;
	}

	public void setBrakeHits(long sample)
	{
		brakeHits = sample;
	}
	
	public void setCornerHits(long sample)
	{
		cornerHits = sample;
	}

	/**
	 * A zero or negative cornerCandidates makes the corner percentile report 100.
	 */
	public void setCornerCandidates(long sample)
	{
		cornerCandidates = sample;
	}
	

/************************************************************** Acceleration ************************************************************************/		
	
	public int getAccelPercentile(int biasDirection)
	{
		int 	level = -1;
		float 	result = 0;
		
		if (distanceMiles > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = accelCityTable[0];
				ceiling = accelCityTable[bucketCount-1];
			} else {
				floor = accelHighwayTable[0];
				ceiling = accelHighwayTable[bucketCount-1];
			}
			
			// Example: accelHits 30 over distanceMiles 200 gives ev 15.0. If entry 9 is the first at or below
			// 15, the result is 10.
			float ev = (accelHits / (float)distanceMiles) * 100.0f;
			
			// reaching the first entry gives the lowest level, not exceeding the last one the highest
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= accelCityTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					// level is still -1 in this branch, so the scan starts at entry 0, the same as
					// the other direction.
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= accelHighwayTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				}
			}
			
			
			// level stays -1 only when none of the comparisons above held, as when ev or a table
			// entry is NaN. That case reports the midpoint 50.
			if (level == -1) {
				result = 50;
			} else {
				// Levels 0..99 map to 1..100. An ev at or above the first entry gives 1, and one
				// at or below the last entry gives 100.
				result = (float)(level + 1);
			}
			
			if (result < 0)
			{
				result	= 0;
			}
			
			if (result > 100)
			{
				result	= 100;
			}
		
		}
		else
		{
			// With no total there is no rate to place, so the highest rank, 100, is returned.
			result	= 100;
		}
		
		return (int)result;
	}

	public int getBlendedAccelPercentile()
	{
		float cityPercentile = getAccelPercentile(1);
		float highwayPercentile = getAccelPercentile(0);
		// Each blend weight is checked only against 0..1, so the pair need not sum to 1. Example:
		// ranks 80 and 41 at 0.5 each give 60.5, truncated to 60.
		return (int)(cityPercentile * cityWeight + highwayPercentile * highwayWeight);	
	}

	
	public int getAccelCityPercentile()
	{
		return (int)getAccelPercentile(1);
	}
	
	public int getAccelHighwayPercentile()
	{
		return (int)getAccelPercentile(0);
	}
	
		
	
	/************************************************************** Braking ************************************************************************/		
	
	public int getBrakePercentile(int biasDirection)
	{
		int 	level = -1;
		float 	result = 0;
		
		if (distanceMiles > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = brakeCityTable[0];
				ceiling = brakeCityTable[bucketCount-1];
			} else {
				floor = brakeHighwayTable[0];
				ceiling = brakeHighwayTable[bucketCount-1];
			}
			
			// Braking shares distanceMiles with acceleration and differs only in the numerator. Example: brakeHits 12 over
			// distanceMiles 48 gives 25.0.
			float ev = (brakeHits / (float)distanceMiles) * 100.0f;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= brakeCityTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= brakeHighwayTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				}
			}
			
			
			if (level == -1) {
				result = 50;
			} else {
				result = (float)(level + 1);
			}
			
			if (result < 0)
			{
				result	= 0;
			}
			
			if (result > 100)
			{
				result	= 100;
			}
		
		}
		else
		{
			result	= 100;
		}
		
		return (int)result;
	}

	public int getBlendedBrakePercentile()
	{
		float cityPercentile = getBrakePercentile(1);
		float highwayPercentile = getBrakePercentile(0);
		return (int)(cityPercentile * cityWeight + highwayPercentile * highwayWeight);	
	}

	public int getBrakeCityPercentile()
	{
		return (int)getBrakePercentile(1);
	}
	
	public int getBrakeHighwayPercentile()
	{
		return (int)getBrakePercentile(0);
	}

		
	
	/************************************************************** Cornering ************************************************************************/		
	 
	
	public int getCornerPercentile(int biasDirection)
	{
		int 	level = -1;
		float 	result = 0;
		
		if (cornerCandidates > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = cornerCityTable[0];
				ceiling = cornerCityTable[bucketCount-1];
			} else {
				floor = cornerHighwayTable[0];
				ceiling = cornerHighwayTable[bucketCount-1];
			}
			
			// Example: cornerHits 3 over cornerCandidates 40 gives 7.5.
			float ev = (cornerHits * 100.0f) / cornerCandidates;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= cornerCityTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= cornerHighwayTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				}
			}
			
			
			if (level == -1) {
				result = 50;
			} else {
				result = (float)(level + 1);
			}
			
			if (result < 0)
			{
				result	= 0;
			}
			
			if (result > 100)
			{
				result	= 100;
			}
		
		}
		else
		{
			result	= 100;
		}
		
		return (int)result;
	}

	public int getBlendedCornerPercentile()
	{
		float cityPercentile = getCornerPercentile(1);
		float highwayPercentile = getCornerPercentile(0);
		return (int)(cityPercentile * cityWeight + highwayPercentile * highwayWeight);	
	}

	public int getCornerCityPercentile()
	{
		return (int)getCornerPercentile(1);
	}
	
	public int getCornerHighwayPercentile()
	{
		return (int)getCornerPercentile(0);
	}
	
	/************************************************************** Speeding ************************************************************************/		

	public int getSpeedingPercentile(int biasDirection)
	{
		int 	level = -1;
		float 	result = 0;
		
		if (distanceMiles > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = speedingCityTable[0];
				ceiling = speedingCityTable[bucketCount-1];
			} else {
				floor = speedingHighwayTable[0];
				ceiling = speedingHighwayTable[bucketCount-1];
			}
			
			// Example: speedingDistance 2.5 over distanceMiles 10 gives 25.0. A negative speedingDistance gives a
			// negative ev, which ranks 100 once it is at or below the last entry.
			float ev = (speedingDistance * 100.0f) / distanceMiles;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= speedingCityTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= speedingHighwayTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				}
			}
			
			
			if (level == -1) {
				result = 50;
			} else {
				result = (float)(level + 1);
			}
			
			if (result < 0)
			{
				result	= 0;
			}
			
			if (result > 100)
			{
				result	= 100;
			}
		
		}
		else
		{
			result	= 100;
		}
		
		return (int)result;
	}

	/**
	 * Unlike the other blended getters this returns the blend as a float without truncation, so speeding
	 * enters both scores with its fractional part.
	 */
	public float getBlendedSpeedingPercentile()
	{
		float cityPercentile = getSpeedingPercentile(1);
		float highwayPercentile = getSpeedingPercentile(0);
		return (cityPercentile * cityWeight + highwayPercentile * highwayWeight);	
	}
	
	public int getSpeedingCityPercentile()
	{
		return (int)getSpeedingPercentile(1);
	}
	
	public int getSpeedingHighwayPercentile()
	{
		return (int)getSpeedingPercentile(0);
	}
	
	/************************************************************** Low speed ************************************************************************/		

	public int getLowSpeedPercentile(int biasDirection)
	{
		int 	level = -1;
		float 	result = 0;
		
		if (durationSeconds > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = lowSpeedCityTable[0];
				ceiling = lowSpeedCityTable[bucketCount-1];
			} else {
				floor = lowSpeedHighwayTable[0];
				ceiling = lowSpeedHighwayTable[bucketCount-1];
			}
			
			float ev = (lowSpeedSeconds * 100.0f)/durationSeconds;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= lowSpeedCityTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<100;i++) {
					 	if (ev >= lowSpeedHighwayTable[i]) {
					 		level = i;
					 		break;
					 	}
					}
				}
			}
			
			
			if (level == -1) {
				result = 50;
			} else {
				result = (float)(level + 1);
			}
			
			if (result < 0)
			{
				result	= 0;
			}
			
			if (result > 100)
			{
				result	= 100;
			}
		
		}
		else
		{
			result	= 100;
		}
		
		return (int)result;
	}
	
	public int getBlendedLowSpeedPercentile()
	{
		float cityPercentile = getLowSpeedPercentile(1);
		float highwayPercentile = getLowSpeedPercentile(0);
		return (int)(cityPercentile * cityWeight + highwayPercentile * highwayWeight);	
	}

	public int getLowSpeedCityPercentile()
	{
		return (int)getLowSpeedPercentile(1);
	}
	
	public int getLowSpeedHighwayPercentile()
	{
		return (int)getLowSpeedPercentile(0);
	}
	
	/************************************************************** ALL ************************************************************************/		

	public int getOverallScore()
	{
		float accel = getBlendedAccelPercentile();
		float brake = getBlendedBrakePercentile();
		float corner = getBlendedCornerPercentile();
		float speeding = getBlendedSpeedingPercentile();
		float lowSpeed = getBlendedLowSpeedPercentile();
		
		// Each weight may be up to 1 and each blended percentile up to 100, so these sums can
		// exceed 100. The clamp below keeps the score in 0..100.
		float highwayPart = 	(accel * accelSafetyWeightHighway) + (brake * brakeSafetyWeightHighway) + (corner * cornerSafetyWeightHighway) + (speeding * speedingSafetyWeightHighway) + (lowSpeed * lowSpeedSafetyWeightHighway);
		float cityPart =	(accel * accelSafetyWeightCity) + (brake * brakeSafetyWeightCity) + (corner * cornerSafetyWeightCity) + (speeding * speedingSafetyWeightCity) + (lowSpeed * lowSpeedSafetyWeightCity);	

		// The highway part is weighted by highwayWeight and the city part by cityWeight. With the
		// default 0.5 and 0.5 both parts count equally.
		float result = highwayPart * highwayWeight + cityPart * cityWeight;
		
		if (result < 0)
		{
			result	= 0;
		}
		
		if (result > 100)
		{
			result	= 100;
		}
		
		return (int)result;
	}
	
	public int getGasScore()
	{
		float accel = getBlendedAccelPercentile();
		float brake = getBlendedBrakePercentile();
		float corner = getBlendedCornerPercentile();
		float speeding = getBlendedSpeedingPercentile();
		float lowSpeed = getBlendedLowSpeedPercentile();
		
		// Example: accel and brake gas weights at 1 with both percentiles at 70 gives 140, reported as 100.
		float result = 			(accel * accelGasWeight) + (brake * brakeGasWeight) + (corner * cornerGasWeight) + (speeding * speedingGasWeight) + (lowSpeed * lowSpeedGasWeight);

		if (result < 0)
		{
			result	= 0;
		}

		if (result > 100)
		{
			result	= 100;
		}

		return (int)result;
	}
	
	/************************************************************** Configuration ************************************************************************/		
	
	public void setCityWeight(float weight)
	{
		// A weight outside 0..1, including NaN, is ignored and the previous value kept.
		if (weight >= 0.0f && weight <= 1.0f) {
			cityWeight = weight;
		} 
	}
	
	public void setHighwayWeight(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			highwayWeight = weight;
		} 
	}
	

	/**
	 * Same 0..1 rule as the city and highway weights; an out-of-range value leaves the weight unchanged.
	 */
	public void setAccelSafetyWeightHighway(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			accelSafetyWeightHighway = weight;
		} 
	}
	
	public void setAccelSafetyWeightCity(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			accelSafetyWeightCity = weight;
		} 
	}
	
	public void setBrakeSafetyWeightHighway(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			brakeSafetyWeightHighway = weight;
		} 
	}
	
	public void setBrakeSafetyWeightCity(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			brakeSafetyWeightCity = weight;
		} 
	}
	
	public void setCornerSafetyWeightHighway(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			cornerSafetyWeightHighway = weight;
		} 
	}
	
	public void setCornerSafetyWeightCity(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			cornerSafetyWeightCity = weight;
		} 
	}
	
	public void setSpeedingSafetyWeightHighway(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			speedingSafetyWeightHighway = weight;
		} 
	}
	
	public void setSpeedingSafetyWeightCity(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			speedingSafetyWeightCity = weight;
		} 
	}
	
	public void setLowSpeedSafetyWeightHighway(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			lowSpeedSafetyWeightHighway = weight;
		} 
	}
	
	public void setLowSpeedSafetyWeightCity(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			lowSpeedSafetyWeightCity = weight;
		} 
	}
	
	
	public void setAccelGasWeight(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			accelGasWeight = weight;
		} 
	}
	
	public void setBrakeGasWeight(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			brakeGasWeight = weight;
		} 
	}
	
	public void setCornerGasWeight(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			cornerGasWeight = weight;
		} 
	}
	
	public void setSpeedingGasWeight(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			speedingGasWeight = weight;
		} 
	}
	
	public void setLowSpeedGasWeight(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			lowSpeedGasWeight = weight;
		} 
	}
	
	public void setAccelCityTableValue(int level, float hits)
	{
		// A level outside 0..bucketCount-1 is ignored without notice. The lookup assumes entries
		// fall as the level rises.
		if (level >= 0 && level <= bucketCount -1) {
			accelCityTable[level] = hits;
		}
	}
	
	public void setAccelHighwayTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			accelHighwayTable[level] = hits;
		}
	}
	
	public void setBrakeCityTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			brakeCityTable[level] = hits;
		}
	}
	
	public void setBrakeHighwayTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			brakeHighwayTable[level] = hits;
		}
	}
	
	public void setCornerCityTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			cornerCityTable[level] = hits;
		}
	}
	
	public void setCornerHighwayTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			cornerHighwayTable[level] = hits;
		}
	}
	
	public void setSpeedingCityTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			speedingCityTable[level] = hits;
		}
	}
	
	public void setSpeedingHighwayTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			speedingHighwayTable[level] = hits;
		}
	}
	
	public void setLowSpeedCityTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			lowSpeedCityTable[level] = hits;
		}
	}
	
	public void setLowSpeedHighwayTableValue(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			lowSpeedHighwayTable[level] = hits;
		}
	}
	

}

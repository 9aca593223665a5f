/*
 * Ranks five measurements, A to E, on a 1 to 100 scale by looking each up in configurable
 * 100-entry threshold tables, then combines those ranks into weighted scores. Callers load counts
 * through the sample setters and fill the tables and weights through the configuration setters.
 * Every getter then recomputes from that shared state, with nothing cached. Each measurement has
 * two tables chosen by a bias direction, and its blended getter mixes the two lookups using
 * blendWeight1 and blendWeight0. getOverallScore and getSecondaryScore weight the five blended
 * values and clamp the result to 0..100.
 */
package com.pririvia.co.re.scoring;

import java.util.Arrays;

public class PercentileTracker {

	/**
	 * Size of every table; index i in a table maps to percentile i+1, so 100 entries give the
	 * range 1..100.
	 */
	int bucketCount = 100;
	
	/**
	 * Denominator shared by measurements A, B and D; while it is not positive, all three return
	 * 100.
	 */
	float 	totalA 				= 0;
	/**
	 * Denominator for E.
	 */
	long	totalE 				= 0;
	/**
	 * Numerator for C, divided by totalC.
	 */
	long	hitsC 				= 0;
	long	totalC 				= 0;
	/**
	 * Numerator for D; it is a float, so it can be negative or larger than totalA.
	 */
	float	deltaSum 			= 0;
	
	/**
	 * Numerators for E, A and B.
	 */
	long	hitsE 				= 0;	
	long	hitsA 				= 0;
	long	hitsB 				= 0;

	/**
	 * Thresholds for A used when biasDirection is 1. The lookup returns the first index whose
	 * value ev reaches and reads index 0 as the top threshold.
	 */
	float tableA1[]			= new float[bucketCount];
	
	// weights of the blended percentiles A..E in the first part of the overall score
	float scoreWeightB 		= 0; 	// A
	float scoreWeightD 		= 0; 	// B
	float scoreWeightF 		= 0; 	// C
	float scoreWeightH 		= 0; 	// D
	float scoreWeightJ 		= 0; 	// E
	
	// weights of the blended percentiles A..E in the second part of the overall score
	float scoreWeightC 		= 0; 	// A
	float scoreWeightE 		= 0; 	// B
	float scoreWeightG 		= 0; 	// C
	float scoreWeightI 		= 0; 	// D
	float scoreWeightK 		= 0; 	// E
	
	// weights of the blended percentiles A..E in the secondary score
	float scoreWeightL 		= 0; 	// A
	float scoreWeightM 		= 0; 	// B
	float scoreWeightN 		= 0; 	// C
	float scoreWeightO 		= 0; 	// D
	float scoreWeightP 		= 0; 	// E
	
	/**
	 * The tables ending in 0 serve any biasDirection other than 1.
	 */
	float tableA0[]			= new float[bucketCount];
	float tableB1[]			= new float[bucketCount];
	float tableB0[]			= new float[bucketCount];
	float tableC1[]			= new float[bucketCount];
	float tableC0[]			= new float[bucketCount];
	float tableD1[]			= new float[bucketCount];
	float tableD0[]			= new float[bucketCount];
	float tableE1[]			= new float[bucketCount];
	float tableE0[]			= new float[bucketCount];

	/**
	 * Weights for the bias-1 and bias-0 lookups in each blended getter. Nothing forces them to sum
	 * to 1.
	 */
	float blendWeight1		= 0.5f; 
	float blendWeight0		= 0.5f; 
	
	public PercentileTracker()
	{
	}
		
	/**
	 * Zeros all ten tables and all fifteen score weights and restores the 0.5/0.5 blend. Counts
	 * and hits are kept. With every table zero, any ev of 0 or more meets the first entry and
	 * yields percentile 1, and with zero weights both scores are 0.
	 */
	public void reset()
	{
		Arrays.fill(tableA1, 0, bucketCount, 0);
		Arrays.fill(tableA0, 0, bucketCount, 0);
		Arrays.fill(tableB1, 0, bucketCount, 0);
		Arrays.fill(tableB0, 0, bucketCount, 0);
		Arrays.fill(tableC1, 0, bucketCount, 0);
		Arrays.fill(tableC0, 0, bucketCount, 0);
		Arrays.fill(tableD1, 0, bucketCount, 0);
		Arrays.fill(tableD0, 0, bucketCount, 0);
		Arrays.fill(tableE1, 0, bucketCount, 0);
		Arrays.fill(tableE0, 0, bucketCount, 0);
		
		scoreWeightB 		= 0;
		scoreWeightC 		= 0;
		scoreWeightD 		= 0;
		scoreWeightE 		= 0;
		scoreWeightF 		= 0;
		scoreWeightG 		= 0;
		scoreWeightH 		= 0;
		scoreWeightI 		= 0;
		scoreWeightJ 		= 0;
		scoreWeightK 		= 0;
		scoreWeightL 		= 0;
		scoreWeightM 		= 0;
		scoreWeightN 		= 0;
		scoreWeightO 		= 0;
		scoreWeightP 		= 0;
		
		blendWeight1 = 0.5f; 
		blendWeight0 = 0.5f; 
	}
	
	/**
	 * The sample setters store values unchecked; the getters only test that the denominator is
	 * positive.
	 */
	public void setTotalA(float sample)
	{
		totalA = sample;
	
	}

	public void setTotalE(long sample)
	{
		totalE = sample;
	
	}

	public void setDeltaSum(float sample)
	{
		deltaSum = sample;
	}

	public void setHitsE(long sample)
	{
		hitsE = sample;
	}
	
	public void setHitsA(long sample)
	{
		hitsA = sample;
	}

	public void setHitsB(long sample)
	{
		hitsB = sample;
	}
	
	public void setHitsC(long sample)
	{
		hitsC = sample;
	}

	public void setTotalC(long sample)
	{
		totalC = sample;
	}
	

/************************************************************** A ************************************************************************/		
	
	public int getPercentileA(int biasDirection)
	{
		// Scales hitsA over totalA to a percentage ev, finds the first table index that ev reaches
		// and returns that index plus 1. level stays -1 until a branch assigns it.
		int 	level = -1;
		float 	result = 0;
		
		if (totalA > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = tableA1[0];
				ceiling = tableA1[bucketCount-1];
			} else {
				floor = tableA0[0];
				ceiling = tableA0[bucketCount-1];
			}
			
			// Example: hitsA 30 and totalA 120 give ev 25.0.
			float ev = (hitsA / (float)totalA) * 100.0f;
			
			// reaching the first entry gives the lowest level, not exceeding the last one the highest
			if (ev >= floor) {
				// This test runs before the ceiling test, so if both hold, as with an all-zero
				// table and ev 0, the result is percentile 1.
				level = 0;
			}
			else if (ev <= ceiling) {
				// An ev at or below the last threshold gets the highest level, which returns 100.
				level = bucketCount-1;
			} else {
				// Here ev is below the first entry and above the last, so index 0 never matches
				// and the last index matches if nothing earlier does. With entries 100 - i (100,
				// 99, ..., 1), ev 25 first reaches index 75 and the method returns 76.
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= tableA1[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					// level is still -1 here, so this loop also starts at index 0.
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= tableA0[i]) {
					 		level = i;
					 		break;
					 	}
					}
				}
			}
			
			
			// level stays -1 only if every comparison failed, as when ev or a table entry is NaN;
			// that case returns the midpoint 50.
			if (level == -1) {
				result = 50;
			} else {
				// Indexes 0..99 map to 1..100, so the clamps below leave a found level unchanged.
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
			// A non-positive denominator returns the top value without consulting any table.
			result	= 100;
		}
		
		return (int)result;
	}

	/**
	 * Each lookup is weighted and the sum is truncated. Example: 71 and 40 with 0.5 each give
	 * 55.5, returned as 55. With both weights at 1 the result can reach 200.
	 */
	public int getBlendedPercentileA()
	{
		float percentileHigh = getPercentileA(1);
		float percentileLow = getPercentileA(0);
		return (int)(percentileHigh * blendWeight1 + percentileLow * blendWeight0);	
	}

	
	/**
	 * Fixed-bias shortcuts to getPercentileA.
	 */
	public int getPercentileA1()
	{
		return (int)getPercentileA(1);
	}
	
	public int getPercentileA0()
	{
		return (int)getPercentileA(0);
	}
	
		
	
	/************************************************************** B ************************************************************************/		
	
	public int getPercentileB(int biasDirection)
	{
		// Same lookup as getPercentileA, but with hitsB as numerator and the B tables; it shares
		// totalA as denominator.
		int 	level = -1;
		float 	result = 0;
		
		if (totalA > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = tableB1[0];
				ceiling = tableB1[bucketCount-1];
			} else {
				floor = tableB0[0];
				ceiling = tableB0[bucketCount-1];
			}
			
			float ev = (hitsB / (float)totalA) * 100.0f;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= tableB1[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= tableB0[i]) {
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

	public int getBlendedPercentileB()
	{
		float percentileHigh = getPercentileB(1);
		float percentileLow = getPercentileB(0);
		return (int)(percentileHigh * blendWeight1 + percentileLow * blendWeight0);	
	}

	public int getPercentileB1()
	{
		return (int)getPercentileB(1);
	}
	
	public int getPercentileB0()
	{
		return (int)getPercentileB(0);
	}

		
	
	/************************************************************** C ************************************************************************/		
	 
	
	public int getPercentileC(int biasDirection)
	{
		int 	level = -1;
		float 	result = 0;
		
		if (totalC > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = tableC1[0];
				ceiling = tableC1[bucketCount-1];
			} else {
				floor = tableC0[0];
				ceiling = tableC0[bucketCount-1];
			}
			
			// Multiplying by 100.0f first makes the division float. Example: hitsC 3 and totalC 8
			// give 37.5.
			float ev = (hitsC * 100.0f) / totalC;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= tableC1[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= tableC0[i]) {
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

	public int getBlendedPercentileC()
	{
		float percentileHigh = getPercentileC(1);
		float percentileLow = getPercentileC(0);
		return (int)(percentileHigh * blendWeight1 + percentileLow * blendWeight0);	
	}

	public int getPercentileC1()
	{
		return (int)getPercentileC(1);
	}
	
	public int getPercentileC0()
	{
		return (int)getPercentileC(0);
	}
	
	/************************************************************** D ************************************************************************/		

	public int getPercentileD(int biasDirection)
	{
		// Same lookup, with deltaSum over totalA and the D tables.
		int 	level = -1;
		float 	result = 0;
		
		if (totalA > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = tableD1[0];
				ceiling = tableD1[bucketCount-1];
			} else {
				floor = tableD0[0];
				ceiling = tableD0[bucketCount-1];
			}
			
			// ev is unbounded here. Example: deltaSum -5 and totalA 50 give -10, which falls to
			// the ceiling branch if the last entry is at least -10, returning 100.
			float ev = (deltaSum * 100.0f) / totalA;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= tableD1[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<bucketCount;i++) {
					 	if (ev >= tableD0[i]) {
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
	 * Returns a float without truncating, so the scores receive the fraction. Example: 71 and 40
	 * give 55.5.
	 */
	public float getBlendedPercentileD()
	{
		float percentileHigh = getPercentileD(1);
		float percentileLow = getPercentileD(0);
		return (percentileHigh * blendWeight1 + percentileLow * blendWeight0);	
	}
	
	public int getPercentileD1()
	{
		return (int)getPercentileD(1);
	}
	
	public int getPercentileD0()
	{
		return (int)getPercentileD(0);
	}
	
	/************************************************************** E ************************************************************************/		

	public int getPercentileE(int biasDirection)
	{
		// Same lookup, with hitsE over totalE and the E tables.
		int 	level = -1;
		float 	result = 0;
		
		if (totalE > 0) {
			
			float floor = 0;
			float ceiling = 0;
			
			if (biasDirection == 1) {
				floor = tableE1[0];
				ceiling = tableE1[bucketCount-1];
			} else {
				floor = tableE0[0];
				ceiling = tableE0[bucketCount-1];
			}
			
			float ev = (hitsE * 100.0f)/totalE;
			
			if (ev >= floor) {
				level = 0;
			}
			else if (ev <= ceiling) {
				level = bucketCount-1;
			} else {
				if (biasDirection == 1) {
					for(int i=0;i<bucketCount;i++) {
					 	if (ev >= tableE1[i]) {
					 		level = i;
					 		break;
					 	}
					}
				} else {
					for(int i=level+1;i<100;i++) {
					 	if (ev >= tableE0[i]) {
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
	 * Blends the two E lookups and truncates, as the A, B and C versions do.
	 */
	public int getBlendedPercentileE()
	{
		float percentileHigh = getPercentileE(1);
		float percentileLow = getPercentileE(0);
		return (int)(percentileHigh * blendWeight1 + percentileLow * blendWeight0);	
	}

	public int getPercentileE1()
	{
		return (int)getPercentileE(1);
	}
	
	public int getPercentileE0()
	{
		return (int)getPercentileE(0);
	}
	
	/************************************************************** ALL ************************************************************************/		

	public int getOverallScore()
	{
		// Each blended getter reruns both of its lookups, so one call performs ten table lookups.
		float percentileA = getBlendedPercentileA();
		float percentileB = getBlendedPercentileB();
		float percentileC = getBlendedPercentileC();
		float percentileD = getBlendedPercentileD();
		float percentileE = getBlendedPercentileE();
		
		// First part, weighted by B, D, F, H and J.
		float percentileHigh = 	(percentileA * scoreWeightB) + (percentileB * scoreWeightD) + (percentileC * scoreWeightF) + (percentileD * scoreWeightH) + (percentileE * scoreWeightJ);
		float percentileLow =	(percentileA * scoreWeightC) + (percentileB * scoreWeightE) + (percentileC * scoreWeightG) + (percentileD * scoreWeightI) + (percentileE * scoreWeightK);	

		// The first-part sum is scaled by blendWeight0 and the second by blendWeight1. Example:
		// every blended value is 50, B, D, F, H and J are 0.2, and the rest are 0. The parts are
		// then 50 and 0, and the default 0.5 blend gives 25.
		float result = percentileHigh * blendWeight0 + percentileLow * blendWeight1;
		
		if (result < 0)
		{
			result	= 0;
		}
		
		// Weights up to 1 across five terms can exceed 100. Example: all values 100 and all
		// weights 1 give 500, clamped to 100.
		if (result > 100)
		{
			result	= 100;
		}
		
		// The cast truncates, so 99.9 becomes 99.
		return (int)result;
	}
	
	public int getSecondaryScore()
	{
		float percentileA = getBlendedPercentileA();
		float percentileB = getBlendedPercentileB();
		float percentileC = getBlendedPercentileC();
		float percentileD = getBlendedPercentileD();
		float percentileE = getBlendedPercentileE();
		
		// Single weighted sum with no blend step. Example: values 80, 60, 40, 20 and 10 with each
		// weight 0.2 give 42.
		float result = 			(percentileA * scoreWeightL) + (percentileB * scoreWeightM) + (percentileC * scoreWeightN) + (percentileD * scoreWeightO) + (percentileE * scoreWeightP);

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
	
	public void setBlendWeight1(float weight)
	{
		// A weight outside 0..1, including NaN, is ignored without error and the previous value
		// stays.
		if (weight >= 0.0f && weight <= 1.0f) {
			blendWeight1 = weight;
		} 
	}
	
	public void setBlendWeight0(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			blendWeight0 = weight;
		} 
	}
	

	/**
	 * The score weight setters keep the same 0..1 rule, so a rejected value leaves the earlier
	 * weight in place.
	 */
	public void setScoreWeightB(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightB = weight;
		} 
	}
	
	public void setScoreWeightC(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightC = weight;
		} 
	}
	
	public void setScoreWeightD(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightD = weight;
		} 
	}
	
	public void setScoreWeightE(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightE = weight;
		} 
	}
	
	public void setScoreWeightF(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightF = weight;
		} 
	}
	
	public void setScoreWeightG(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightG = weight;
		} 
	}
	
	public void setScoreWeightH(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightH = weight;
		} 
	}
	
	public void setScoreWeightI(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightI = weight;
		} 
	}
	
	public void setScoreWeightJ(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightJ = weight;
		} 
	}
	
	public void setScoreWeightK(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightK = weight;
		} 
	}
	
	
	public void setScoreWeightL(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightL = weight;
		} 
	}
	
	public void setScoreWeightM(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightM = weight;
		} 
	}
	
	public void setScoreWeightN(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightN = weight;
		} 
	}
	
	public void setScoreWeightO(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightO = weight;
		} 
	}
	
	public void setScoreWeightP(float weight)
	{
		if (weight >= 0.0f && weight <= 1.0f) {
			scoreWeightP = weight;
		} 
	}
	
	/**
	 * A level outside 0..bucketCount-1 is ignored. Nothing checks the order of entries, yet the
	 * lookup treats index 0 as the highest threshold.
	 */
	public void setTableA1Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableA1[level] = hits;
		}
	}
	
	public void setTableA0Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableA0[level] = hits;
		}
	}
	
	public void setTableB1Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableB1[level] = hits;
		}
	}
	
	public void setTableB0Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableB0[level] = hits;
		}
	}
	
	public void setTableC1Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableC1[level] = hits;
		}
	}
	
	public void setTableC0Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableC0[level] = hits;
		}
	}
	
	public void setTableD1Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableD1[level] = hits;
		}
	}
	
	public void setTableD0Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableD0[level] = hits;
		}
	}
	
	public void setTableE1Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableE1[level] = hits;
		}
	}
	
	public void setTableE0Value(int level, float hits)
	{
		if (level >= 0 && level <= bucketCount -1) {
			tableE0[level] = hits;
		}
	}
	

}

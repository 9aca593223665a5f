package com.pririvia.co.trip;

/**
 * Carries values read when it was posted and hands them to recordCornerEvent when the handler runs
 * it. The fields are final, so they cannot change in between.
 */
class RotationPostTask implements Runnable
    {
    final SensorHandler owner;
    final long timestamp;
    final float valueX;
    final float valueY;
    final double valueA;
    final double valueB;
    final double valueC;
    final int sampleIndex;
    final float valueZ;

    RotationPostTask(SensorHandler owner, long timestamp, float valueX, float valueY, double valueA, double valueB, double valueC,
		    int sampleIndex, float valueZ)
	{
	this.owner = owner;
	this.timestamp = timestamp;
	this.valueX = valueX;
	this.valueY = valueY;
	this.valueA = valueA;
	this.valueB = valueB;
	this.valueC = valueC;
	this.sampleIndex = sampleIndex;
	this.valueZ = valueZ;
	}

    @Override
    public void run()
	{
	owner.service.recordCornerEvent(timestamp, valueX, valueY, valueA, valueB, valueC, sampleIndex, valueZ);
	}
    }

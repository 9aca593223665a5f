package com.pririvia.co.trip;

/**
 * Carries values read when it was posted and hands them to recordCornerEvent when the handler runs
 * it. The fields are final, so they cannot change in between.
 */
class RotationPostTask implements Runnable
    {
    final SensorHandler owner;
    final long timestamp;
    final float speed;
    final float value;
    final double latitude;
    final double longitude;
    final double accuracy;
    final int severity;
    final float startSpeed;

    RotationPostTask(SensorHandler owner, long timestamp, float speed, float value, double latitude, double longitude, double accuracy,
		    int severity, float startSpeed)
	{
	this.owner = owner;
	this.timestamp = timestamp;
	this.speed = speed;
	this.value = value;
	this.latitude = latitude;
	this.longitude = longitude;
	this.accuracy = accuracy;
	this.severity = severity;
	this.startSpeed = startSpeed;
	}

    @Override
    public void run()
	{
	owner.service.recordCornerEvent(timestamp, speed, value, latitude, longitude, accuracy, severity, startSpeed);
	}
    }

/*
 * Declares what a settings source must supply: a DrivingConfig, endpoint URL strings, int and
 * float settings and auth token strings, plus reload and applyConfigJson, which takes a JSON
 * string and returns a boolean. The interface holds no state or behavior of its own.
 */
package com.pririvia.app.config;

/**
 * Provides configuration values.
 */
public interface ConfigProvider
{

  /**
   * @return the driving configuration
   */
  DrivingConfig getConfig();

  void reload();

  String getFacebookUrl();

  String getFeedbackUrl();

  String getConfigUrl();

  String getGeolocationUrl();

  String getSessionUrl();

  int getLowSpeedThreshold();

  int getLowSpeedGasPercent();

  int getSafeCorneringSpeed();

  int getMilesPerGallon();

  float getGasPricePerGallon();

  String getTripTypesUrl();

  boolean applyConfigJson(String json);

  String getGpsTrailUrl();

  String getErrorUrl();

  String getPingUrl();

  String getAuthToken();

  String getAuthTokenExpired();

  int getSpeedingThreshold();

  int getGpsTrailInterval();
}

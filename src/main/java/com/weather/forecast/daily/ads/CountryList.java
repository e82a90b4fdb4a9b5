/*
 * Holds a fixed array of country names as a constant in an interface.
 */
package com.weather.forecast.daily.ads;

public interface CountryList {
	String[] countries = new String[] {
			"Brazil", "China", "France", "Germany", "Indonesia", "Korea_South", "Malaysia", "Mexico", "Portugal", "Russia", "Spain",
			"Sweden", "Thailand", "Turkey", "Vietnam"};
}

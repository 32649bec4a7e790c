/*
 * Nested Serializable records mirroring a forecast reply: query holds a count and results, results
 * holds a channel, and the channel holds a last-build date, a Location with the city name and an
 * Item with a forecast list. Each Forecast has a high, a low and a text description, all strings.
 * Reading the forecast means walking getQuery().getResults().getChannel().getItem().getForecast(),
 * and each link in that chain is null if the reply lacked it.
 */
package com.ws.smarttravel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A weather forecast for a city.
 */
public class WeatherResult implements Serializable {
	private Query query;

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	/**
	 * Top level of the reply; count is stored as given and never compared with the size of the
	 * forecast list.
	 */
	public static class Query implements Serializable {
		private int count;
		private Results results;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public Results getResults() {
			return results;
		}

		public void setResults(Results results) {
			this.results = results;
		}

		public static class Results implements Serializable {
			private Channel channel;

			public Channel getChannel() {
				return channel;
			}

			public void setChannel(Channel channel) {
				this.channel = channel;
			}

			public static class Channel implements Serializable {
				/**
				 * Kept as text; nothing in these classes parses the date.
				 */
				private String lastBuildDate;
				private Location location;
				private Item item;

				public String getLastBuildDate() {
					return lastBuildDate;
				}

				public void setLastBuildDate(String lastBuildDate) {
					this.lastBuildDate = lastBuildDate;
				}

				public Location getLocation() {
					return location;
				}

				public void setLocation(Location location) {
					this.location = location;
				}

				public Item getItem() {
					return item;
				}

				public void setItem(Item item) {
					this.item = item;
				}

				public static class Location implements Serializable {
					private String city;

					public String getCity() {
						return city;
					}

					public void setCity(String city) {
						this.city = city;
					}
				}

				public static class Item implements Serializable {
					private List<Forecast> forecast;

					public List<Forecast> getForecast() {
						return forecast;
					}

					public void setForecast(List<Forecast> forecast) {
						this.forecast = forecast;
					}

					public static class Forecast implements Serializable {
						/**
						 * Temperatures are strings, so callers must convert them before any
						 * arithmetic; these classes record no unit.
						 */
						private String high;
						private String low;
						private String text;

						public String getHigh() {
							return high;
						}

						public void setHigh(String high) {
							this.high = high;
						}

						public String getLow() {
							return low;
						}

						public void setLow(String low) {
							this.low = low;
						}

						public String getText() {
							return text;
						}

						public void setText(String text) {
							this.text = text;
						}
					}
				}
			}
		}
	}
}

/*
 * Builds the map view for one named area of the GraphHopper activity. It marks the area as loading
 * and current, then finds the area's map file inside its _13-gh folder. A map file tile source
 * becomes the base map, and an events layer, buildings, labels and an empty marker layer are added
 * to the map. The view is centred on the map file's bounding box and set as the content view. The
 * status then reads that the graph is loading.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.graphhopper.util.Constants;

import java.io.File;

import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Layers;
import org.oscim.theme.VtmThemes;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

public final class GraphMapLoader implements HotelInfoGraphHopperActivity.MapAreaLoader {
  public final HotelInfoGraphHopperActivity activity;
  
  public GraphMapLoader(HotelInfoGraphHopperActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void loadGraphMap(String name) {
    this.activity.areaLoading = true;
    this.activity.currentArea = name;
    // For an area "city" the folder is "city_13-gh", and the map file is
    // "city_13-gh/city.map".
    File graphHopperFolder = new File(this.activity.mapsFolder, this.activity.currentArea + "_" + "13" + "-gh");
    this.activity.showStatus("loading map");
    this.activity.mapView.map().layers().add(this.activity.new MapEventsLayer(this.activity.mapView.map()));
    MapFileTileSource mapFileTileSource = new MapFileTileSource();
    File mapFile = new File(graphHopperFolder, this.activity.currentArea + ".map");
    String mapFilePath = mapFile.getAbsolutePath();
    mapFileTileSource.setMapFile(mapFilePath);
    VectorTileLayer tileLayer = this.activity.mapView.map().setBaseMap(mapFileTileSource);
    this.activity.mapView.map().setTheme(VtmThemes.DEFAULT);
    Layers mapLayers = this.activity.mapView.map().layers();
    BuildingLayer buildingLayer = new BuildingLayer(this.activity.mapView.map(), tileLayer);
    mapLayers.add(buildingLayer);
    Layers labelMapLayers = this.activity.mapView.map().layers();
    LabelLayer labelLayer = new LabelLayer(this.activity.mapView.map(), tileLayer);
    labelMapLayers.add(labelLayer);
    // markerLayer is replaced on every call, with no default symbol, and is the last layer this
    // method adds.
    this.activity.markerLayer = new ItemizedLayer<>(this.activity.mapView.map(), (MarkerSymbol) null);
    Layers markerMapLayers = this.activity.mapView.map().layers();
    markerMapLayers.add(this.activity.markerLayer);
    GeoPoint mapCenter = mapFileTileSource.getMapInfo().boundingBox.getCenterPoint();
    // The centre comes from the bounding box in the tile source's map info, and 32768.0 is passed
    // as the position's scale.
    this.activity.mapView.map().setMapPosition(mapCenter.getLatitude(), mapCenter.getLongitude(), 32768.0);
    this.activity.setContentView(this.activity.mapView);
    this.activity.showStatus("loading graph (" + Constants.VERSION + ") ... ");
  }
}

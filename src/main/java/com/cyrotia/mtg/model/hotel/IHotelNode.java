package com.cyrotia.mtg.model.hotel;

/**
 * A node of a hotel's content.
 */
public interface IHotelNode {
    // The node types that the screens treat in their own way
    enum NODE_TYPE { LINK, NEWS, FEEDBACK }
}

/*
 * Plain holder for one page's slug, title, subtitle and image address.
 */
package project.struct;

public class PageInfo {
    public String slug, title, subtitle, imageUrl;
}

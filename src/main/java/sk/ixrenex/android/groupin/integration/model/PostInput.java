/*
 * Mutable request for a post: price, text, image strings, video and PDF inputs, links, access
 * names, a start time, an email-notification flag, tag ids, title and order. The ten-argument
 * constructor assigns everything except postTitle and postOrder, which stay null until their
 * setters run. The empty constructor leaves every reference null and emailNotification false.
 * Collections are kept by reference, so later changes a caller makes to them show in the request.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.threeten.bp.ZonedDateTime;

public class PostInput {
    /**
     * BigDecimal keeps a price such as 9.99 exact; null when not given.
     */
    private BigDecimal price;
    private String postContent;
    private List<String> images;
    private List<VideoInput> videos;
    private List<PdfInputDTO> pdfs;
    private List<String> links;
    private List<String> postAccess;
    /**
     * A threeten ZonedDateTime, so the zone travels together with the instant.
     */
    private ZonedDateTime validFrom;
    private boolean emailNotification;
    /**
     * A Set holds each tag id at most once; for example, adding ids 3, 3 and 7 leaves two entries.
     */
    private Set<Integer> tagIds;
    private String postTitle;
    /**
     * Boxed, so an unset order stays null instead of 0; it can only be set through setPostOrder,
     * not the constructor.
     */
    private Integer postOrder;

    /**
     * Argument order matters: images, links and postAccess are all List<String>, so swapping two
     * of them still compiles.
     */
    public PostInput(BigDecimal price, String postContent, List<String> images, List<VideoInput> videos, List<PdfInputDTO> pdfs, List<String> links,
                     List<String> postAccess, ZonedDateTime validFrom, boolean emailNotification, Set<Integer> tagIds) {
        this.price = price;
        this.postContent = postContent;
        this.images = images;
        this.videos = videos;
        this.pdfs = pdfs;
        this.links = links;
        this.postAccess = postAccess;
        this.validFrom = validFrom;
        this.emailNotification = emailNotification;
        this.tagIds = tagIds;
    }

    public PostInput() {
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<VideoInput> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInput> videos) {
        this.videos = videos;
    }

    public List<PdfInputDTO> getPdfs() {
        return pdfs;
    }

    public void setPdfs(List<PdfInputDTO> pdfs) {
        this.pdfs = pdfs;
    }

    public List<String> getLinks() {
        return links;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public List<String> getPostAccess() {
        return postAccess;
    }

    public void setPostAccess(List<String> postAccess) {
        this.postAccess = postAccess;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public Integer getPostOrder() {
        return postOrder;
    }

    public void setPostOrder(Integer postOrder) {
        this.postOrder = postOrder;
    }

    public ZonedDateTime getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(ZonedDateTime validFrom) {
        this.validFrom = validFrom;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public Set<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(Set<Integer> tagIds) {
        this.tagIds = tagIds;
    }
}

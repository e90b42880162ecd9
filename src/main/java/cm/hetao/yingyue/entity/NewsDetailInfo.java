package cm.hetao.yingyue.entity;

/**
 * A news item with its HTML content.
 */
public class NewsDetailInfo extends NewsListInfo {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

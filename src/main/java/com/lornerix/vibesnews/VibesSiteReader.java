/*
 * Scrapes several news front pages and the Bing and Google result pages into seven index-aligned
 * lists, one entry per article in each. readSites handles the first site through staging lists
 * (headlines, descriptions, urls, fechas, imageUrls, faviconUrls) and copies them across only when
 * they pair up, while the other sites and the two search methods append to the article lists
 * directly. Each network read is caught and printed on its own, so a failed site only adds
 * nothing. Dates are kept as MM/dd/yyyy text, so storeTodaysWords, which must run after readSites,
 * can compare them with today's date.
 */
package com.lornerix.vibesnews;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import static com.lornerix.vibesnews.Vibes.cleanUpText;
import static com.lornerix.vibesnews.Vibes.isNumeric;

/**
 * Reads the news sites and the Bing and Google searches into parallel article lists: index i of
 * each list describes one article. Vibes' first feed build and VibesService's refresh both read
 * the sites through it.
 */
public class VibesSiteReader {
    /**
     * VibesService reads all seven lists at the same index for every index below
     * articleHeadlines.size(), so any list shorter than articleHeadlines makes those reads fail.
     */
    ArrayList<String> articleURLs = new ArrayList<>();
    ArrayList<String> articleHeadlines = new ArrayList<>();
    ArrayList<String> articleDesc = new ArrayList<>();
    ArrayList<String> articleDates = new ArrayList<>();
    ArrayList<String> imageURLs = new ArrayList<>();
    ArrayList<String> favicons = new ArrayList<>();
    /**
     * Holds "Score" when word_only has words and "0" when it is empty, or the score text the
     * caller passes to a search; VibesService later overwrites matched entries with its MATCH
     * text.
     */
    ArrayList<String> result_scores = new ArrayList<>();
    /**
     * The words readSites searches for; a word's position in this list is shown as its rank.
     */
    ignoreCapitalsList word_only;
    /**
     * Fallback date for articles whose date can't be read; VibesService builds it in MM/dd/yyyy.
     */
    String formattedDate;

    /**
     * Script elements of the first site; stays empty when that fetch fails, so its parsing is
     * skipped.
     */
    Elements links = new Elements();
    ArrayList<String> headlines = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    final ArrayList<String> urls = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> faviconUrls = new ArrayList<>();
    /**
     * One date per accepted first-site URL, filled alongside urls.
     */
    ArrayList<String> fechas = new ArrayList<>();
    int aps = 0;
    String ap_string = null;
    /**
     * Icon of the site being read at the moment; reassigned per site.
     */
    String favicon;

    VibesSiteReader(ignoreCapitalsList word_only, String formattedDate) {
        this.word_only = word_only;
        this.formattedDate = formattedDate;
    }

    /**
     * Reads CNN, Fox, Reuters and BBC, and searches Bing and Google for the first
     * bh_word_count + 1 words of word_only.
     */
    void readSites(int bh_word_count) {
        Document document = null;
        try {
            // The article data of this page sits inside script tags as JSON text, so all script
            // elements are taken.
            document = Jsoup.connect("http://www.cnn.com")
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36")
                    .get();
            links = document.select("script");
        } catch (IOException e) {
            e.printStackTrace();
        }

        favicon = "http://www.cnn.com/favicon.ico";

        String substring;

        if (links.size() != 0) {
            for (Element element : links) {
                // Only scripts holding "articleList" carry the article data; splitting on `,"`
                // gives one key/value piece per component.
                if (element.toString().contains("articleList")) {
                    String[] components = element.toString().split(",\"");
                    for (int i = 0; i < components.length; i++) {
                        if (components[i].startsWith("headline")) {
                            // 11 skips `headline":"` (8 letters plus quote, colon, quote); the
                            // trailing -1 drops the closing quote.
                            substring = components[i].substring(11, components[i].length() - 1);
                            // Backslashes go first, so escaped tags remain as literal "u003c..."
                            // text that the patterns below match and remove; "&amp;" becomes "&"
                            // last.
                            substring = substring.replace("\\", "");
                            substring = substring.replaceAll("[<>{}\\/]", "");
                            substring = substring.replaceAll("u003ca href=\"http?:.*?\"_blank\"", "");
                            substring = substring.replaceAll("u003ca href=\"http?:.*?\"", "");
                            substring = substring.replaceAll("href=\"https?:.*?\"", "");
                            substring = substring.replaceAll("u003ca", "");
                            substring = substring.replaceAll("u003cem", "");
                            substring = substring.replaceAll("u003cstrong", "");
                            substring = substring.replaceAll("href=\"http.*?\"_blank\"", "");
                            substring = substring.replaceAll("&amp;", "&");
                            headlines.add(substring);
                            faviconUrls.add(favicon);
                        }
                        if (components[i].startsWith("description")) {
                            // 14 skips `description":"`; a description starting "Start your day"
                            // adds no entry, which shifts the count that the pairing check below
                            // compares.
                            if (!components[i].substring(14, components[i].length() - 1).startsWith("Start your day")) {
                                substring = components[i].substring(14, components[i].length() - 1);
                                substring = substring.replace("\\", "");
                                substring = substring.replaceAll("[<>{}\\/]", "");
                                substring = substring.replaceAll("u003ca href=\"http?:.*?\"_blank\"", "");
                                substring = substring.replaceAll("u003ca href=\"http?:.*?\"", "");
                                substring = substring.replaceAll("href=\"https?:.*?\"", "");
                                substring = substring.replaceAll("u003ca", "");
                                substring = substring.replaceAll("u003cem", "");
                                substring = substring.replaceAll("u003cstrong", "");
                                substring = substring.replaceAll("href=\"http.*?\"_blank\"", "");
                                substring = substring.replaceAll("&amp;", "&");
                                descriptions.add(substring);
                            }
                        }
                        // A URL piece is recognised by any of three markers; pieces naming ad_mod_
                        // are left out, and the path runs from the first "/" to just before the
                        // closing quote.
                        if (components[i].startsWith("layout\":\"\"},{\"uri\":\"") | components[i].contains("articleList") | components[i].startsWith("iconType")) {
                            if (!(components[i].contains("ad_mod_"))) {
                                urls.add("http://www.cnn.com" + components[i].substring(components[i].indexOf("/"), components[i].length() - 1));
                                substring = components[i].substring(components[i].indexOf("/"), components[i].length() - 1);
                                // Non-digits are stripped and the first eight digits, read as
                                // YYYYMMDD, become MM/DD/YYYY to match formattedDate; under eight
                                // digits falls back to today.
                                substring = substring.replaceAll("\\D+","");
                                if (substring.length() >= 8) {
                                    String last = substring.substring(4,6);
                                    String middle = substring.substring(6,8);
                                    String first = substring.substring(0,4);
                                    substring = last + "/" + middle + "/" + first;
                                    fechas.add(substring);
                                } else {
                                    fechas.add(formattedDate);
                                }
                            }
                        }
                        // 12 skips `thumbnail":"`.
                        if (components[i].startsWith("thumbnail")) {
                            substring = components[i].substring(12, components[i].length() - 1);
                            imageUrls.add(substring);
                        }
                    }
                }
            }
        }

        if (!(headlines.isEmpty())) {
            // The first headline is dropped before pairing, so headline i pairs with description,
            // URL, date and image i.
            headlines.remove(0);

            // If the headline and description counts differ, none of this site's articles are
            // copied.
            if (headlines.size() == descriptions.size()) {
                for (int i = 0; i < headlines.size(); i++) {
                    // A URL already in the list is skipped along with its whole entry.
                    if (!articleURLs.contains(urls.get(i))) {
                        articleHeadlines.add(headlines.get(i));
                        articleDesc.add(descriptions.get(i));
                        articleDates.add(fechas.get(i));
                        articleURLs.add(urls.get(i));
                        imageURLs.add(imageUrls.get(i));
                        favicons.add(faviconUrls.get(i));
                        if (word_only.size() != 0) {
                            result_scores.add("Score");
                        } else {
                            result_scores.add("0");
                        }
                    }
                }
            }
        }

        // One IOException ends all remaining Bing searches; the Google loop still starts again
        // from the first word.
        try {
            // Runs for x = 0 to bh_word_count, so bh_word_count + 1 words; with -1, as
            // VibesService passes, no search runs. word_only must hold that many words, since get
            // past its end throws an unchecked exception these catches don't handle.
            for (int x = 0;x<=bh_word_count;x++) {
                // One-based position of the word's first match in word_only; for x = 2 with no
                // earlier duplicate it gives "#3".
                int pos = word_only.indexOf(word_only.get(x))+1;
                String word_position = String.valueOf(pos);
                searchBing(word_only.get(x), "Bing result for #" + word_position + " most common word in browser history: " + word_only.get(x) + ".\n\n", "Score");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            for (int x = 0;x<=bh_word_count;x++) {
                int pos = word_only.indexOf(word_only.get(x))+1;
                String word_position = String.valueOf(pos);
                searchGoogle(word_only.get(x), "Google result for #" + word_position + " most common word in browser history: " + word_only.get(x) + ".\n\n", "Score");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            document = Jsoup.connect("http://www.foxnews.com")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36")
                    .get();
            Elements content = document.select("div.content");
            if (content.size() != 0) {
                for (Element d : content) {
                    Elements products = d.select("article");
                    for (Element e : products) {
                        // The anchor's HTML split on double quotes puts the href value at index 1;
                        // fewer than two pieces means no link, so the article is skipped.
                        String[] url = e.select("h2.title > a[href]").toString().split("\"");
                        if (url.length >= 2) {
                            // Duplicates are judged by headline text here, not URL.
                            if (!(articleHeadlines.contains(e.select("h2.title").text()))) {
                                articleHeadlines.add(e.select("h2.title").text());
                                // An empty description keeps the lists aligned, as this page gives
                                // none.
                                articleDesc.add("");
                                // A link without a scheme gets "http:" prepended.
                                if (!url[1].startsWith("http")) {
                                    articleURLs.add("http:" + url[1]);
                                } else {
                                    articleURLs.add(url[1]);
                                }
                                substring = url[1];
                                substring = substring.replaceAll("\\D+","");
                                // Digits of the link are read as YYYYMMDD and rearranged to
                                // MM/DD/YYYY, as above, only when the pair at positions 4–5 is 12
                                // or less; otherwise today's date is used.
                                if (substring.length() >= 8) {
                                    int last = Integer.parseInt(substring.substring(4,6));
                                    int middle = Integer.parseInt(substring.substring(6,8));
                                    int first = Integer.parseInt(substring.substring(0,1));
                                    if (last <= 12) {
                                        String year = substring.substring(4,6);
                                        String day = substring.substring(6,8);
                                        String month = substring.substring(0,4);
                                        substring = year + "/" + day + "/" + month;
                                        articleDates.add(substring);
                                    } else {
                                        articleDates.add(formattedDate);
                                    }
                                } else {
                                    articleDates.add(formattedDate);
                                }
                                imageURLs.add("http://www.foxnews.com");
                                favicons.add("http://www.google.com/s2/favicons?domain=www.foxnews.com");
                                // Always "Score" here, whether or not word_only is empty.
                                result_scores.add("Score");
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            document = Jsoup.connect("http://www.reuters.com/news/archive")
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36")
                    .get();
            // The five selections are made independently; the appended lists stay aligned only
            // when they return the same number of items in the same order.
            Elements reutersItems = document.select("article.story");
            Elements headlines = document.select("h3.story-title");
            Elements descriptions = document.select("div.story-content > p");
            Elements scrapLinks = document.select("a[href]");
            Elements dates_times = document.select("time.article-time");

            for (Element e : headlines) {
                favicon = "http://s3.reutersmedia.net/resources_v2/images/favicon/favicon-32x32.png";
                String title = e.text();
                favicons.add(favicon);
                articleHeadlines.add(title);
            }

            for (Element e : descriptions) {
                String desc = e.text();
                articleDesc.add(desc);
            }

            for (Element e : reutersItems) {
                String[] url = e.toString().split("\"");
                // The item's HTML split on double quotes gives the path as its sixth piece and the
                // image as its tenth, with "amp;" removed.
                articleURLs.add("http://www.reuters.com" + url[5]);
                if (word_only.size() != 0) {
                    result_scores.add("Score");
                } else {
                    result_scores.add("0");
                }
                String[] imageUrl = e.toString().split("\"");
                imageURLs.add(imageUrl[9].replaceAll("amp;",""));
            }

            for (Element e : dates_times) {
                String date_time = e.text();
                // A text holding ":" is a time of day, so the article is dated today.
                if (date_time.contains(":")) {
                    articleDates.add(formattedDate);
                    continue;
                }
                // A three-word text becomes month number/second word/third word; "Mar"/"May" and
                // "Jun"/"Jul" need three letters to tell apart, other months two. Any other shape
                // gets today's date.
                String[] darray = date_time.split(" ");
                if (darray.length == 3) {
                    if (darray[0].startsWith("Ja")) {
                        darray[0] = "01";
                    }
                    if (darray[0].startsWith("Fe")) {
                        darray[0] = "02";
                    }
                    if (darray[0].startsWith("Mar")) {
                        darray[0] = "03";
                    }
                    if (darray[0].startsWith("Ap")) {
                        darray[0] = "04";
                    }
                    if (darray[0].startsWith("May")) {
                        darray[0] = "05";
                    }
                    if (darray[0].startsWith("Jun")) {
                        darray[0] = "06";
                    }
                    if (darray[0].startsWith("Jul")) {
                        darray[0] = "07";
                    }
                    if (darray[0].startsWith("Au")) {
                        darray[0] = "08";
                    }
                    if (darray[0].startsWith("Se")) {
                        darray[0] = "09";
                    }
                    if (darray[0].startsWith("Oc")) {
                        darray[0] = "10";
                    }
                    if (darray[0].startsWith("No")) {
                        darray[0] = "11";
                    }
                    if (darray[0].startsWith("De")) {
                        darray[0] = "12";
                    }
                    articleDates.add(darray[0] + "/" + darray[1] + "/" + darray[2]);
                } else {
                    articleDates.add(formattedDate);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            document = Jsoup.connect("http://www.bbc.com/")
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36")
                     .referrer("http://www.google.com")
                     .get();

            // Each matching block is one story; blocks without a title are skipped below.
            Elements bbcItems = document.select("div.media.block-link");

            for (Element e : bbcItems) {
                String description = e.select("p.media__summary").text();
                String title = e.select("h3.media__title").text();
                // The text of any img elements is appended to the title after two spaces.
                String img_url = e.select("img[src]").text();
                if (!(title.equals(""))) {
                    articleHeadlines.add(title + "  " + img_url);
                    articleDesc.add(description);
                    String href = e.select("h3 > a").attr("href");
                    // Relative links get the site root prepended.
                    if (!(href.startsWith("http://www.bbc"))) {
                        articleURLs.add("http://www.bbc.com" + href);
                    } else {
                        articleURLs.add(href);
                    }
                    // Always dated today, so storeTodaysWords counts every story from this site.
                    articleDates.add(formattedDate);
                    // The lazy-load template's {width} is set to 250; with no template, the site
                    // icon stands in as the image.
                    String src = e.select("div.delayed-image-load").attr("data-src").toString().replace("{width}","250");
                    if (!(src.equals(""))) {
                        imageURLs.add(src);
                    } else {
                        imageURLs.add("http://newsvote.bbc.co.uk/favicon.ico");
                    }
                    if (word_only.size() != 0) {
                        result_scores.add("Score");
                    } else {
                        result_scores.add("0");
                    }
                    favicon = "http://newsvote.bbc.co.uk/favicon.ico";
                    favicons.add(favicon);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Adds the first Bing result for word, with date as its date text and score as its score.
    void searchBing(String word, String date, String score) throws IOException {
        Document doc2 = Jsoup.connect("http://www.bing.com/search?q=" + word +
                "&qs=n&form=QBLH&sp=-1&pq=quest&sc=9-5&sk=&cvid=F142041596574BEA8AA82EB737131099")
                .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36")
                .get();
        if (!doc2.equals(null)) {
            // Only the first organic result is used; none means nothing is added.
            Element relateds = doc2.select("li.b_algo").first();
            if (relateds != null) {
                // The displayed cite text serves as both the stored URL and the duplicate key.
                if (!articleURLs.contains(relateds.select("cite").text())) {
                    articleHeadlines.add(relateds.select("h2 > a").text());
                    // The caller passes label text, not a date, so storeTodaysWords never counts
                    // these results as today's articles.
                    articleDates.add(date);
                    articleDesc.add(relateds.select("p").text());
                    articleURLs.add(relateds.select("cite").text());
                    result_scores.add(score);
                    imageURLs.add("http://img.eagleget.com/BOOKS_AND_REFERENCE/com.microsoft.bing/app-icon.png");
                    // The icon comes from Google's favicon service for the cite text's domain.
                    String fav = "http://www.google.com/s2/favicons?domain=" + relateds.select("cite").text();
                    if (fav != null) {
                        favicons.add(fav);
                    } else {
                        favicons.add("http://www.google.com/s2/favicons?domain=www.bing.com");
                    }
                }
            }
        }
    }

    // Adds the first Google result for word, with date as its date text and score as its score.
    void searchGoogle(String word, String date, String score) throws IOException {
        Document doc3 = Jsoup.connect("http://www.google.com/search?q=" + word)
                .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.101 Safari/537.36")
                .get();
        if (!doc3.equals(null)) {
            // Only the first div.g result is used; its first anchor's href is both the stored URL
            // and the duplicate key.
            Element results = doc3.select("div.g").first();
            if (results != null) {
                if (!articleURLs.contains(results.select("a").attr("href").toString())) {
                    // Title from h3.r, snippet from span.st; an empty selection yields empty text.
                    articleHeadlines.add(results.select("h3.r").text());
                    articleDates.add(date);
                    articleDesc.add(results.select("span.st").text());
                    articleURLs.add(results.select("a").attr("href").toString());
                    result_scores.add(score);
                    imageURLs.add("http://icons.iconarchive.com/icons/carlosjj/google-jfk/64/google-favicon-icon.png");
                    String fav = "http://www.google.com/s2/favicons?domain=" + results.select("a").attr("href").toString();
                    if (fav != null) {
                        favicons.add(fav);
                    } else {
                        favicons.add("http://www.google.com/favicon.ico");
                    }
                }
            }
        }
    }

    /**
     * Replaces the word table with the words of today's articles, leaving out those in
     * doNotCount, and adds each stored word to words.
     */
    void storeTodaysWords(Context context, ignoreCapitalsList doNotCount, ArrayList<String> words) {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        // Same MM/dd/yyyy pattern as the article dates, so a plain string compare finds today's
        // articles.
        String today = df.format(cal.getTime());
        cal.add(Calendar.DATE, -1);

        VibesBHDatabase vBHDb = new VibesBHDatabase(context).open();

        Cursor open_cursor = vBHDb.getAllRows();

        // All earlier rows are removed, so the table holds only this run's words.
        if (open_cursor.getCount() > 0) {
            vBHDb.deleteAll();
            }
        open_cursor.close();

        if (articleHeadlines.size() != 0) {
            for (int t = 0;t<articleHeadlines.size();t++) {
                // Only articles dated today count; search results, whose date field holds label
                // text, never match.
                if (articleDates.get(t).equals(today)) {
                    String combo = articleHeadlines.get(t) + " " + articleDesc.get(t);
                    // Split on single spaces; each piece goes through cleanUpText, and empty,
                    // ignored or numeric results are dropped.
                    String[] line = combo.split(" ");
                    String date = "date";
                    String url = "url";

                    for (int l = 0; l < line.length; l++) {
                        String s = cleanUpText(line[l]);
                        if (s.equals("") || doNotCount.contains(s) || isNumeric(s)) {
                        } else {
                            // The date and url columns get the literal texts "date" and "url";
                            // every occurrence is its own row, so a word seen three times gives
                            // three rows.
                            vBHDb.insertRow(s, date, url);
                            // words mirrors the inserts, duplicates included.
                            words.add(s);
                        }
                    }
                }
            }
        }
        // Closed here; the helper is reopened on each call.
        vBHDb.close();
    }
}

// Stand-in for the news sites and search engines that the app reads (www.cnn.com, www.foxnews.com,
// www.reuters.com/news/archive, www.bbc.com, www.bing.com/search, www.google.com/search), which
// can't be reached here. One small HTTP server on 127.0.0.1 (JDK only), used as the JVM's HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the app keeps its own URLs. It serves
// each site's page, in the markup that the app's reading code takes apart, from a plain list of
// articles; the two search pages list the articles whose headline or description holds each word
// of the query, in any letter case.
//
// Start: java stubs/newssites/NewsSites.java [ARTICLES_FILE] [PORT]
// ARTICLES_FILE (default stubs/newssites/articles.tsv) has one article a line:
// site<TAB>days ago<TAB>headline<TAB>description, site being cnn, fox, reuters or bbc.
package newssites;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsSites {

    static class Article {
        String site, headline, description, slug;
        LocalDate date;

        String url() {
            String day = date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
            switch (site) {
                case "cnn": return "http://www.cnn.com/" + day + "/world/" + slug + "/index.html";
                case "fox": return "http://www.foxnews.com/world/" + day + "/" + slug + ".html";
                case "reuters": return "http://www.reuters.com/article/" + slug;
                default: return "http://www.bbc.com/news/" + slug;
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        String file = args.length > 0 ? args[0] : "stubs/newssites/articles.tsv";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        ServerSocket server = start(port, Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
        System.out.println("News sites stand-in on 127.0.0.1:" + server.getLocalPort()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + server.getLocalPort());
        Thread.currentThread().join(); // serve until stopped (Ctrl-C)
    }

    /**
     * Starts the server on port (0 takes a free one) with the articles of the given lines; closing
     * the socket that it returns stops it.
     */
    public static ServerSocket start(int port, List<String> lines) throws IOException {
        List<Article> articles = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            Article a = new Article();
            a.site = f[0].trim();
            a.date = LocalDate.now().minusDays(Integer.parseInt(f[1].trim()));
            a.headline = f[2].trim();
            a.description = f[3].trim();
            a.slug = a.headline.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
            articles.add(a);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket, articles)).start();
                } catch (IOException e) {
                    // closed: stop accepting
                }
            }
        }, "news-sites");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    // Answers one proxied request, "GET http://host/path?query HTTP/1.1", and closes the connection.
    static void answer(Socket socket, List<Article> articles) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            // Headers are read and dropped, and any request body is ignored. Only the absolute URL
            // in the request line, as a proxy receives it, chooses the page, whatever the Host
            // header or cookies say.
            while (!in.readLine().isEmpty()) {
                // headers: the request line names the host
            }
            URI uri = URI.create(request[1]);
            String host = uri.getHost() == null ? "" : uri.getHost();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String query = "";
            for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                if (pair.startsWith("q=")) {
                    query = URLDecoder.decode(pair.substring(2), "UTF-8");
                }
            }
            String page = null;
            if (host.equals("www.cnn.com") && path.equals("/")) {
                page = cnn(articles);
            } else if (host.equals("www.foxnews.com") && path.equals("/")) {
                page = fox(articles);
            } else if (host.equals("www.reuters.com") && path.equals("/news/archive")) {
                page = reuters(articles);
            } else if (host.equals("www.bbc.com") && path.equals("/")) {
                page = bbc(articles);
            } else if (host.equals("www.bing.com") && path.equals("/search")) {
                page = search(articles, query, true);
            } else if (host.equals("www.google.com") && path.equals("/search")) {
                page = search(articles, query, false);
            }
            byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(((page == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken request gets no answer
        }
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String json(String s) {
        return s.replace("\\", "").replace("\"", "'");
    }

    // The page data sits in one script: a page headline, then the articleList.
    static String cnn(List<Article> articles) {
        StringBuilder b = new StringBuilder("<html><body><script>window.CNN = {\"type\":\"section\",\"headline\":\"CNN - Breaking News\",\"articleList\":[");
        String sep = "";
        for (Article a : articles) {
            if (a.site.equals("cnn")) {
                b.append(sep).append("{\"uri\":\"").append(a.url().substring("http://www.cnn.com".length()))
                        .append("\",\"headline\":\"").append(json(a.headline))
                        .append("\",\"description\":\"").append(json(a.description))
                        .append("\",\"thumbnail\":\"http://www.cnn.com/images/").append(a.slug).append(".jpg\",\"layout\":\"\"}");
                sep = ",";
            }
        }
        return b.append("]};</script></body></html>").toString();
    }

    static String fox(List<Article> articles) {
        StringBuilder b = new StringBuilder("<html><body><div class=\"content\">");
        for (Article a : articles) {
            if (a.site.equals("fox")) {
                b.append("<article><h2 class=\"title\"><a href=\"").append(a.url()).append("\">")
                        .append(html(a.headline)).append("</a></h2></article>");
            }
        }
        return b.append("</div></body></html>").toString();
    }

    // Today's stories carry a time; older ones "Mon DD YYYY".
    static String reuters(List<Article> articles) {
        StringBuilder b = new StringBuilder("<html><body><section class=\"news-headline-list\">");
        for (Article a : articles) {
            if (a.site.equals("reuters")) {
                // Every story from today gets the same fixed time, 9:30am EST, where a real
                // archive page shows each story's own publication time. Older stories show only
                // their date, as "Mon DD YYYY" with an English month abbreviation.
                String time = a.date.equals(LocalDate.now()) ? "9:30am EST"
                        : a.date.format(DateTimeFormatter.ofPattern("MMM dd yyyy", Locale.US));
                String path = a.url().substring("http://www.reuters.com".length());
                b.append("<article class=\"story\"><div class=\"story-photo\"><a href=\"").append(path)
                        .append("\"><img class=\"photo\" src=\"http://s1.reutersmedia.net/resources/r/?m=").append(a.slug)
                        .append("&amp;w=200\"></a></div><div class=\"story-content\"><a href=\"").append(path)
                        .append("\"><h3 class=\"story-title\">").append(html(a.headline)).append("</h3></a><p>")
                        .append(html(a.description)).append("</p><time class=\"article-time\"><span class=\"timestamp\">")
                        .append(time).append("</span></time></div></article>");
            }
        }
        return b.append("</section></body></html>").toString();
    }

    static String bbc(List<Article> articles) {
        StringBuilder b = new StringBuilder("<html><body>");
        for (Article a : articles) {
            if (a.site.equals("bbc")) {
                b.append("<div class=\"media block-link\"><div class=\"media__image\"><div class=\"delayed-image-load\" data-src=\"http://ichef.bbci.co.uk/news/{width}/")
                        .append(a.slug).append(".jpg\"></div></div><div class=\"media__content\"><h3 class=\"media__title\"><a href=\"")
                        .append(a.url().substring("http://www.bbc.com".length())).append("\">").append(html(a.headline))
                        .append("</a></h3><p class=\"media__summary\">").append(html(a.description)).append("</p></div></div>");
            }
        }
        return b.append("</body></html>").toString();
    }

    static String search(List<Article> articles, String query, boolean bing) {
        StringBuilder b = new StringBuilder("<html><body><ol id=\"results\">");
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        // Results keep the file's order, with no ranking and no cap on their number, unlike the
        // real Bing and Google, which rank and page their results. Each query word matches as a
        // plain substring of the lowercased headline and description, so "war" also matches
        // "award".
        for (Article a : articles) {
            String text = (a.headline + " " + a.description).toLowerCase(Locale.ROOT);
            boolean holdsAll = !words[0].isEmpty();
            for (String word : words) {
                holdsAll &= text.contains(word);
            }
            if (!holdsAll) {
                continue;
            }
            String cite = a.url().substring("http://".length());
            if (bing) {
                b.append("<li class=\"b_algo\"><h2><a href=\"").append(a.url()).append("\">").append(html(a.headline))
                        .append("</a></h2><div class=\"b_caption\"><cite>").append(cite).append("</cite><p>")
                        .append(html(a.description)).append("</p></div></li>");
            } else {
                b.append("<div class=\"g\"><h3 class=\"r\"><a href=\"").append(a.url()).append("\">").append(html(a.headline))
                        .append("</a></h3><div class=\"s\"><cite>").append(cite).append("</cite><span class=\"st\">")
                        .append(html(a.description)).append("</span></div></div>");
            }
        }
        return b.append("</ol></body></html>").toString();
    }
}

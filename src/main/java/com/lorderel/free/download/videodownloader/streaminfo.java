/*
 * Result of one stream lookup: title, stream URL and file type from the server reply, or err set
 * to true with the other fields left null when the lookup failed.
 */
package com.lorderel.free.download.videodownloader;

    public class streaminfo{
        public String title;
        public String stream;
        public String filetype;
        public boolean err;
    }

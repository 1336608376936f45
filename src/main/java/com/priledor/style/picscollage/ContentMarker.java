package com.priledor.style.picscollage;

//Tag marker
public interface ContentMarker {

}

// Stand-in for the SpyerAdmin script of the file repository.
